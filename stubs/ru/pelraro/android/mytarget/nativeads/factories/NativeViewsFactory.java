// Stand-in for NativeViewsFactory of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): builds the content-stream view of a
// loaded native ad.
package ru.pelraro.android.mytarget.nativeads.factories;

import android.content.Context;

import ru.pelraro.android.mytarget.nativeads.NativePromoAd;
import ru.pelraro.android.mytarget.nativeads.views.ContentStreamAdView;

public class NativeViewsFactory {

    public static ContentStreamAdView getContentStreamView(NativePromoAd ad, Context context) {
        return new ContentStreamAdView(context, ad.getBanner());
    }
}
