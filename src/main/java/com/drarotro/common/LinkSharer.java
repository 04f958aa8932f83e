package com.drarotro.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares a link to this app's store page through the system chooser ("tell a friend").
 */
public class LinkSharer {

    public static void shareLinkToApp(Context context) {
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Helper.getAppLable(context));
        sendIntent.putExtra(Intent.EXTRA_TEXT, Helper.getAppLable(context) + " " + link);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(sendIntent, "Share link with");
        // A plain Context (a view's, not an Activity) needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(openInChooser);
    }
}
