/*
 * Shows one native promo ad inside a feed row and rebuilds its content whenever the ad changes.
 * The constructor inflates the layout and finds the container before the first render, since
 * renderModel writes into that container. setModel swaps the ad and renders again, and a null ad
 * hides the whole row.
 */
package com.drarotro.views.fragments.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.views.customs.MyImageView;

import ru.pelraro.android.mytarget.nativeads.NativePromoAd;
import ru.pelraro.android.mytarget.nativeads.banners.NativePromoBanner;
import ru.pelraro.android.mytarget.nativeads.factories.NativeViewsFactory;
import ru.pelraro.android.mytarget.nativeads.views.ContentStreamAdView;

public class FeedRenderItemBannerPromoNative extends LinearLayout {


    LinearLayout feedItemBannerContainer;

    /**
     * Current ad; may be null, which renderModel treats as nothing to show.
     */
    NativePromoAd nativePromoAd;


    private final Context context;

    LinearLayout feedItemFriendsContainer;
    MyImageView feedItemFriendsImage;

    public FeedRenderItemBannerPromoNative(Context context, NativePromoAd nativePromoAd) {
        super(context);

        this.context = context;
        this.nativePromoAd = nativePromoAd;

        initControl();
        renderModel();
    }


    public void initControl() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the container lookup below searches it.
        inflater.inflate(R.layout.feed_renderer_item_banner_promo_native, this, true);


        feedItemBannerContainer = (LinearLayout) this.findViewById(R.id.feedItemBannerContainer);

    }

    public void setModel(NativePromoAd nativePromoAd) {
        this.nativePromoAd = nativePromoAd;
        renderModel();
    }

    public void renderModel() {

        // Cleared first so repeated renders replace the previous ad view instead of stacking one
        // per call.
        feedItemBannerContainer.removeAllViews();

        if (nativePromoAd != null) {
            this.setVisibility(VISIBLE);

            NativePromoBanner banner = nativePromoAd.getBanner();
            Logger.log("bonnaer onLoad banner=" + banner.getDomain());
            Logger.log("bonnaer onLoad banner=" + banner.getDescription());

            // The library builds the ad view; its images are loaded and it is registered with the
            // ad before being added to the container.
            ContentStreamAdView view = NativeViewsFactory.getContentStreamView(nativePromoAd, context);
            view.loadImages();
            nativePromoAd.registerView(view);
            Logger.log("bonnaer holder addView");
            feedItemBannerContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // GONE rather than INVISIBLE, so an empty banner row takes no space in the list.
            this.setVisibility(GONE);
        }
    }


}
