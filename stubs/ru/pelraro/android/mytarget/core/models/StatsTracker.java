// Stand-in for StatsTracker of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves). There is no ad server here: shows, clicks, video stat points and
// events are written to the log.
package ru.pelraro.android.mytarget.core.models;

import android.content.Context;

import java.util.Set;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.models.banners.BannerAction;
import ru.pelraro.android.mytarget.core.models.banners.PromoBanner;

public class StatsTracker {

    public static void trackShow(PromoBanner banner, Context context) {
        Tracer.d("show " + banner);
    }

    public static void trackClick(PromoBanner banner, Context context) {
        Tracer.d("click " + banner);
    }

    public static void trackStatPoints(Set<StatPoint> statPoints, float videoProgress, Context context) {
        Tracer.d("stat points " + statPoints + " at " + videoProgress);
    }

    public static void trackEvent(BannerAction action, String event, Context context) {
        Tracer.d("event " + event + " of " + action);
    }
}
