/*
 * Loads GIF bytes into a GifImageView, trying the image loader's disk cache first and falling back
 * to a network download. The constructor resolves the URL from the id and starts the cache read at
 * once, so creating the object is enough to begin loading. The cache read runs on the AsyncTask
 * thread pool, and its main-thread completion either starts the animation or calls loadFromNet,
 * which downloads with GifDataDownloader and animates on its own completion. Both paths treat 4000
 * bytes or fewer as not worth animating.
 */
package com.drarotro.common;

import android.os.AsyncTask;

import com.felipecsl.gifimageview.library.GifDataDownloader;
import com.felipecsl.gifimageview.library.GifImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class GifLoader {

    String imgUrl;
    GifImageView gifView;
    String gifId;

    boolean gifLoaded = false;

    public GifLoader(String gifId, GifImageView gifView){
        Logger.log("losy9");
        this.imgUrl = ImageUrlsProvider.getGifImage(gifId);
        this.gifView = gifView;
        this.gifId = gifId;
        // Called last so the URL and view are set before the background task reads them.
        loadFromCache();
    }

    public void loadFromCache(){



        new AsyncTask<Void, Void, Void>() {

            byte[] bytes;

            @Override
            protected Void doInBackground(Void... voids) {

                Logger.log("losy9 imgUrl=" + imgUrl);

                // Returns null when the URL has no cache entry, which leaves bytes null.
                File f = ImageLoader.getInstance().getDiskCache().get(imgUrl);
                Logger.log("losy9 f=" + (f != null ? f.getAbsolutePath() : null));
                if(f != null) {
                    try {

                        int size = (int) f.length();
                        bytes = new byte[size];

                        Logger.log("losy9");

                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();

                        gifView.setBytes(bytes);

                        Logger.log("losy9 lenght=" + bytes.length);

                    }catch (Exception e){
                        Logger.log("losy9 e=" + e.getMessage());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // This local flag shadows the field. On null bytes the length check throws, the
                // catch swallows it and the flag stays false, so the network path runs.
                boolean gifLoaded = false;

                try {
                    // Small cached files are treated as incomplete
                    if(bytes.length > 4000) {
                        Logger.log("losy9 bytes.length > 4000");
                        gifView.startAnimation();
                        gifLoaded = true;
                    }
                }catch (Exception e){

                }

                Logger.log("losy9 gifLoaded=" + gifLoaded);

                if(!gifLoaded){
                    loadFromNet();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


    }

    void loadFromNet(){
        Logger.log("losy9 !gifLoaded");
        GifDataDownloader gifDataDownloader = new GifDataDownloader() {
            // Runs on the main thread with the downloaded data, and any exception, such as from
            // null bytes, is swallowed.
            @Override protected void onPostExecute(final byte[] bytes) {



                try {
                    if(gifView != null) {
                        gifView.setBytes(bytes);

                        Logger.log("losy9 !gifLoaded lenght=" + bytes.length);
                        if(bytes.length > 4000) {
                            gifView.startAnimation();
                        }
                    }
                }catch (Exception e){

                }
            }
        };
        gifDataDownloader.execute(imgUrl);
    }

}
