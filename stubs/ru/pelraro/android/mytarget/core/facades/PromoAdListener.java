// Stand-in for the PromoAdListener of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): what InterstitialPromoAd reports.
package ru.pelraro.android.mytarget.core.facades;

public interface PromoAdListener {

    void onLoad(PromoAd ad);

    void onClick(PromoAd ad);

    void onVideoCompleted(PromoAd ad);

    void onDismiss(PromoAd ad);
}
