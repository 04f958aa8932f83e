/*
 * Keeps a stack of preloaded NativePromoAd objects so a banner can be handed out without waiting
 * for a load. populateBanners starts enough background loads to bring the stack up to stackSize,
 * and each load pushes its ad when its listener's onLoad fires. getBanner pops the most recently
 * loaded ad and starts a refill right away. init has to supply the Context before any load,
 * because every NativePromoAd is created with it.
 */
package com.drarotro.composers;

import android.content.Context;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;

import java.util.Stack;

import ru.pelraro.android.mytarget.nativeads.NativePromoAd;
import ru.pelraro.android.mytarget.nativeads.banners.NativePromoBanner;

public class BannersComposer {

    private static BannersComposer instance;
    private Context context;

    /**
     * Passed to every NativePromoAd request made here.
     */
    private static final int SLOT_ID = 14614;


    private final Stack<NativePromoAd> nativePromoAds = new Stack<NativePromoAd>();
    /**
     * Target number of ready ads; populateBanners asks for stackSize minus the current stack size.
     */
    int stackSize = 3;


    private BannersComposer() {
    }

    public static BannersComposer getInstance() {
        if (instance == null) {
            instance = new BannersComposer();
        }

        return instance;
    }

    public void init(Context context)
    {
        this.context = context;
    }


    /**
     * Nothing is loaded in offline or single-feed mode. Loads still in flight are not counted, so
     * a call made before earlier ads arrive asks for the whole shortfall again; for example, an
     * empty stack asks for 3 loads on each call until ads are pushed.
     */
    public synchronized void populateBanners(){
        if(SettingsProvider.getInstance().isOffLineMode() || SettingsProvider.getInstance().isOneFeed()){
            return ;
        }
            int needToLoad = (stackSize -nativePromoAds.size());
        Logger.log("bonnaer needToLoad=" + needToLoad);
        if (needToLoad > 0) {
            for (int i = 0; i < needToLoad; i++) {
                Logger.log("bonnaer doload i=" + i);
                loadNativePromoAdInBackground();
            }
        } else {
            Logger.log("bonnaer nativePromoAds.size() =" + nativePromoAds.size() + " is enought");
        }
    }

    /**
     * Synchronized like populateBanners, so pushes from load callbacks and the size read there
     * share one lock.
     */
    private synchronized void pushToBannersStack(NativePromoAd nativePromoAd){
        nativePromoAds.push(nativePromoAd);
    }


    /**
     * Returns null when no ad is ready, and starts a refill in either case. Ads come out last in,
     * first out.
     */
    public NativePromoAd getBanner(){
        Logger.log("bonnaer");
        NativePromoAd ad = null;
        if(nativePromoAds.size()>0){
            Logger.log("bonnaer have banner!");
            ad = nativePromoAds.pop();
            // Refill is requested after popping, so the ad being taken is not counted.
            populateBanners();
        }else{
            Logger.log("bonnaer no banner ((");
            populateBanners();
        }

        return ad;
    }


    /**
     *  Requests one native promo ad and pushes it onto the stack once it has loaded.
     */
    public void loadNativePromoAdInBackground(){
        Logger.log("bonnaer");
        NativePromoAd ad = new NativePromoAd(SLOT_ID, context);
        ad.setListener(new NativePromoAd.NativePromoAdListener() {
            @Override
            public void onLoad(NativePromoAd ad) {
                NativePromoBanner banner =  ad.getBanner();
                Logger.log("bonnaer onLoad banner="+banner.getDomain());
                Logger.log("bonnaer onLoad banner="+banner.getDescription());

                pushToBannersStack(ad);
            }

            @Override
            public void onNoAd(String reason, NativePromoAd ad) {
                Logger.log("bonnaer onNoAd reason="+reason);
            }

            @Override
            public void onClick(NativePromoAd ad) {
                Logger.log("bonnaer onClick ad="+ad);
              }
        });
        ad.setAutoLoadImages(false);
        ad.load();
    }



}
