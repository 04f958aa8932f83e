/*
 * Waits for a batch of image loads and reports once, after the last one answers, with a map from
 * URL to bitmap for the loads that succeeded. The constructor sets the counter to the number of
 * URLs and starts every load; each listener callback and each null URL goes through answered,
 * which counts down and calls onDone when the count reaches zero.
 */
package com.drarotro.common;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the bitmaps of a list of image URLs with the image loader, starting in the constructor,
 * and calls onDone once every URL has answered. The map holds the URLs that loaded; a null URL or
 * a failed load answers with no entry.
 */
public class QuorumLoader {

    public interface QuorumLoaderListener {
        void onDone(Map<String, Bitmap> bitmaps);
    }

    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private final QuorumLoaderListener listener;
    /**
     * Answers still to come; onDone fires when it reaches 0. For [a, null, b] it starts at 3, the
     * null URL takes it to 2 at once, a's load to 1 and b's failure to 0.
     */
    private int waiting;

    public QuorumLoader(List<String> urls, QuorumLoaderListener listener) {
        this.listener = listener;
        this.waiting = urls.size();
        // An empty list reports at once with an empty map, from inside the constructor.
        if (waiting == 0) {
            listener.onDone(bitmaps);
            return;
        }
        for (String url : urls) {
            if (url == null) {
                answered(null, null);
            } else {
                final String loadUrl = url;
                ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        answered(null, null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only a completed load adds an entry; the failure and cancel callbacks
                        // pass nulls and just count down.
                        answered(loadUrl, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        answered(null, null);
                    }
                });
            }
        }
    }

    private void answered(String url, Bitmap bitmap) {
        boolean done;
        // The map and the counter change under the lock, and onDone is called after it is
        // released. Two equal URLs count down twice but leave one entry.
        synchronized (this) {
            if (url != null && bitmap != null) {
                bitmaps.put(url, bitmap);
            }
            waiting--;
            done = waiting == 0;
        }
        if (done) {
            Logger.log("notif9 QuorumLoader done bitmaps=" + bitmaps.size());
            listener.onDone(bitmaps);
        }
    }
}
