// Stand-in for ImageData of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves): an image URL and its loaded bitmap.
package ru.pelraro.android.mytarget.nativeads.models;

import android.graphics.Bitmap;

public class ImageData {

    private String url;
    private Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
