// Stand-in for PromoBanner of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves): the images and video of an interstitial banner, and the path of its
// downloaded video.
package ru.pelraro.android.mytarget.core.models.banners;

import ru.pelraro.android.mytarget.nativeads.models.ImageData;

public class PromoBanner {

    private ImageData icon;
    private ImageData image;
    private ImageData promoImage;
    private ImageData playImage;
    private ImageData closeImage;
    private VideoPromo videoPromo;
    private String videoPath;

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getImage() {
        return image;
    }

    public ImageData getPromoImage() {
        return promoImage;
    }

    public ImageData getPlayImage() {
        return playImage;
    }

    public ImageData getCloseImage() {
        return closeImage;
    }

    public VideoPromo getVideoPromo() {
        return videoPromo;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
