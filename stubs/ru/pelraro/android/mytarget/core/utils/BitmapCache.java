// Stand-in for BitmapCache of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves): a least-recently-used cache of a fixed number of entries.
package ru.pelraro.android.mytarget.core.utils;

import android.util.LruCache;

public class BitmapCache<K, V> extends LruCache<K, V> {

    public BitmapCache(int maxEntries) {
        super(maxEntries);
    }
}
