package com.drarotro.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

/**
 * Small static helpers shared by the views: dp/px conversion, the app's label, Russian plural
 * endings and a Bundle dump for logging.
 */
public class Helper {

    /** Height in px of the image of a small feed card. */
    private static final int SMALL_ITEM_HEIGHT_DP = 90;

    /**
     * E.g. 90dp at density 1.5 is 135px; dpFromPx below is the inverse.
     */
    public static float pxFromDp(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpFromPx(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The application's label from the manifest (differs per build flavour).
     */
    public static String getAppLable(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(applicationInfo);
        // Never null: an app without a label gives an empty string.
        return label == null ? "" : label.toString();
    }

    /**
     * Picks the Russian plural ending for n from endings = {zero, one, few (2-4), many}; e.g.
     * for "картин" with {"ок", "ка", "ки", "ок"}: 1 картинка, 3 картинки, 5 картинок, 21 картинка,
     * 12 картинок, 0 картинок.
     */
    public static String getEnd(int n, String[] endings) {
        // endings must hold four entries; a negative n picks by its absolute value.
        int abs = Math.abs(n);
        if (abs == 0) {
            return endings[0];
        }
        int lastTwo = abs % 100;
        int last = abs % 10;
        // Checked before the last digit so 11 to 14, 111 and 212 take the many form, not one or
        // few.
        if (lastTwo >= 11 && lastTwo <= 14) {
            return endings[3];
        }
        if (last == 1) {
            return endings[1];
        }
        if (last >= 2 && last <= 4) {
            return endings[2];
        }
        return endings[3];
    }

    public static int getSmallItemHeight(Context context) {
        // Truncated to whole pixels.
        return (int) pxFromDp(SMALL_ITEM_HEIGHT_DP, context);
    }

    /**
     * "Bundle{key=value, ...}" for logging; "null" for no bundle.
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder string = new StringBuilder("Bundle{");
        boolean first = true;
        // Keys come in the bundle's own order; a null value prints as null.
        for (String key : bundle.keySet()) {
            if (!first) {
                string.append(", ");
            }
            first = false;
            string.append(key).append('=').append(bundle.get(key));
        }
        return string.append('}').toString();
    }
}
