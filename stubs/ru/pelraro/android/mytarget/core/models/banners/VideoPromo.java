// Stand-in for VideoPromo of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves): a banner's video, as a preview image and media files.
package ru.pelraro.android.mytarget.core.models.banners;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.mytarget.core.models.VideoData;
import ru.pelraro.android.mytarget.nativeads.models.ImageData;

public class VideoPromo {

    private ImageData previewImage;
    private final List<VideoData> mediaFiles = new ArrayList<VideoData>();

    public ImageData getPreviewImage() {
        return previewImage;
    }

    public List<VideoData> getMediaFiles() {
        return mediaFiles;
    }
}
