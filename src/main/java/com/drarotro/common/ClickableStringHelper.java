package com.drarotro.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes text pieces clickable: a span over the whole text that calls a click listener, and the
 * movement method a TextView needs for such spans to take taps.
 */
public class ClickableStringHelper {

    /**
     * The span covers the whole text, so a tap anywhere on it calls listener with the tapped
     * widget; empty text gets a zero-length span.
     */
    public static SpannableString makeLinkSpan(CharSequence text, final View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    public static void makeLinksFocusable(TextView textView) {
        // ClickableSpans get no taps without a LinkMovementMethod; one already set, a subclass
        // included, is kept.
        if (!(textView.getMovementMethod() instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
