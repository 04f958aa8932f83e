package com.drarotro.common;

import android.text.Spannable;
import android.text.style.URLSpan;

/**
 * Switches text rendered from HTML between its tag view and its plain view. Tag links are the
 * anchors whose href starts with "#indx:" (CustomLinkMovementMethod opens them as tag feeds).
 */
public class LinksSpanableHelper {

    private static final String TAG_HREF_PREFIX = "#indx:";

    /** tag view: keeps the tag links and drops every other link, so a tap on a word opens its tag */
    public static Spannable setTagUrls(Spannable spannable) {
        // getSpans returns a new array, so removing spans inside the loop is fine; the same
        // spannable is changed and returned.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            if (!isTagUrl(span)) {
                spannable.removeSpan(span);
            }
        }
        return spannable;
    }

    /** plain view: drops the tag links, other links stay */
    public static Spannable removeTagUrls(Spannable spannable) {
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            if (isTagUrl(span)) {
                spannable.removeSpan(span);
            }
        }
        return spannable;
    }

    /**
     * A span with a null URL counts as a plain link: setTagUrls removes it, removeTagUrls keeps
     * it.
     */
    private static boolean isTagUrl(URLSpan span) {
        return span.getURL() != null && span.getURL().startsWith(TAG_HREF_PREFIX);
    }
}
