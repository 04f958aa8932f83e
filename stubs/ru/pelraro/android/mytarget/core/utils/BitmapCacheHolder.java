// Stand-in for BitmapCacheHolder of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): the one bitmap cache, keyed by URL, that
// ImageLoader fills.
package ru.pelraro.android.mytarget.core.utils;

import android.graphics.Bitmap;

public class BitmapCacheHolder {

    private static final BitmapCache<String, Bitmap> cache = new BitmapCache<String, Bitmap>(32);

    public static BitmapCache<String, Bitmap> getCache() {
        return cache;
    }
}
