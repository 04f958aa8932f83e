// Stand-in for the ImageLoader of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): downloads and decodes each image URL
// with java.net off the main thread, puts the bitmaps in BitmapCacheHolder's cache and reports the
// URLs that loaded on the main thread.
package ru.pelraro.android.mytarget.core.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.mytarget.core.utils.BitmapCacheHolder;

public final class ImageLoader {

    private ImageLoadListener listener;

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void loadImages(final List<String> urls, Context context) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> loaded = new ArrayList<String>();
                for (String url : urls) {
                    try {
                        InputStream in = new URL(url).openStream();
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap != null) {
                                BitmapCacheHolder.getCache().put(url, bitmap);
                                loaded.add(url);
                            }
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        // not loaded: left out of the reported URLs
                    }
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(List<String> loaded) {
                if (listener != null) {
                    listener.onImagesLoaded(loaded);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface ImageLoadListener {
        void onImagesLoaded(List<String> urls);
    }
}
