// Stand-in for NativePromoBanner of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): the texts of a native ad.
package ru.pelraro.android.mytarget.nativeads.banners;

public class NativePromoBanner {

    private final String domain;
    private final String description;

    public NativePromoBanner(String domain, String description) {
        this.domain = domain;
        this.description = description;
    }

    public String getDomain() {
        return domain;
    }

    public String getDescription() {
        return description;
    }
}
