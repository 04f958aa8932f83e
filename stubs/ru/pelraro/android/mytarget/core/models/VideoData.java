// Stand-in for a video media file of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): its URL and frame height, from which
// ImageUrlResolver picks one.
package ru.pelraro.android.mytarget.core.models;

public class VideoData {

    private String url;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }
}
