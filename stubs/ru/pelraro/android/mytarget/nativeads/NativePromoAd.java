// Stand-in for NativePromoAd of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves). There is no ad server here: load() reports onLoad on the main thread
// with one plain placeholder banner naming the slot, and a registered view reports its clicks.
package ru.pelraro.android.mytarget.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ru.pelraro.android.mytarget.nativeads.banners.NativePromoBanner;

public class NativePromoAd {

    private final int slotId;
    private NativePromoAdListener listener;
    private NativePromoBanner banner;

    public NativePromoAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(NativePromoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The placeholder banner has no images, so there is nothing to load either way.
     */
    public void setAutoLoadImages(boolean autoLoadImages) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                banner = new NativePromoBanner("ad.example", "Рекламное место, слот " + slotId);
                if (listener != null) {
                    listener.onLoad(NativePromoAd.this);
                }
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NativePromoAd.this);
                }
            }
        });
    }

    public interface NativePromoAdListener {
        void onLoad(NativePromoAd ad);

        void onNoAd(String reason, NativePromoAd ad);

        void onClick(NativePromoAd ad);
    }
}
