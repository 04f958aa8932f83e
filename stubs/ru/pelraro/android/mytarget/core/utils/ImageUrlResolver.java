// Stand-in for ImageUrlResolver of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): picks the media file whose height is
// nearest the one asked for (null for no files).
package ru.pelraro.android.mytarget.core.utils;

import java.util.List;

import ru.pelraro.android.mytarget.core.models.VideoData;

public class ImageUrlResolver {

    public static VideoData resolve(List<VideoData> mediaFiles, int height) {
        VideoData best = null;
        for (VideoData mediaFile : mediaFiles) {
            if (best == null || Math.abs(mediaFile.getHeight() - height) < Math.abs(best.getHeight() - height)) {
                best = mediaFile;
            }
        }
        return best;
    }
}
