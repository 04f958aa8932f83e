// Stand-in for the PromoAd interface of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves), implemented by InterstitialPromoAd.
package ru.pelraro.android.mytarget.core.facades;

public interface PromoAd {

    boolean isReady();

    void setListener(PromoAdListener listener);

    void load();

    void releaseImages();
}
