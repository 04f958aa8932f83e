// Stand-in for ContentStreamAdView of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): a simple view showing the native
// banner's domain above its description.
package ru.pelraro.android.mytarget.nativeads.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.android.mytarget.nativeads.banners.NativePromoBanner;

public class ContentStreamAdView extends LinearLayout {

    public ContentStreamAdView(Context context, NativePromoBanner banner) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xffffffff);

        TextView domain = new TextView(context);
        domain.setText(banner.getDomain());
        domain.setTextColor(0xff888888);
        domain.setTextSize(12);
        addView(domain);

        TextView description = new TextView(context);
        description.setText(banner.getDescription());
        description.setTextColor(0xff222222);
        description.setTextSize(16);
        addView(description);
    }

    /**
     * The placeholder banner has no images to load.
     */
    public void loadImages() {
    }
}
