/*
 * Turns taps on in-text links whose URL starts with "#indx:" into opening a tag search feed, and
 * passes every other touch to the standard LinkMovementMethod. A down event on such a link records
 * the touch point and the tag text in static fields; the next up event posts a ShowFeedEvent only
 * if it lands within 50 pixels of that point on both axes, and then clears the point. Because that
 * state is static, all TextViews using this method share one pending tap.
 */
package com.drarotro.common;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.CriteriaModel;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod sInstance;
    private static String curTag;
    /**
     * Zero means no pending tap, so a down at exactly x 0 or y 0 is never taken as one.
     */
    private static float downedX = 0;
    private static float downedY = 0;

    private static String HREF_PREFIX = "#indx:";

    /**
     * Creates the single shared instance on the first call, with no locking.
     */
    public static MovementMethod getInstance() {
        Logger.log("CustomLinkMovementMethod getInstance");
        if (sInstance == null)
            sInstance = new CustomLinkMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Logger.log("CustomLinkMovementMethod onTouchEvent 1");
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {

            // Example: down at (100, 200) and up at (130, 240) give offsets 30 and 40, both under
            // 50, so the tag feed opens; an up at (160, 200) is 60 away, clears the point and
            // falls through to the superclass.
            if(downedX != 0 && downedY != 0 && (Math.abs(event.getX() - downedX) < 50) && (Math.abs(event.getY() - downedY) < 50)) {
                String curValue = TagType.getValue(curTag);
                // The value taken from the stored tag is rewrapped as a search tag, which serves
                // as both the criterion's name and its only tag.
                String tagSearch = TagType.newTag(TagType.search,curValue);

                CriteriaModel criteriaModel = new CriteriaModel();
                criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
                criteriaModel.setCreated(new Date());
                criteriaModel.setName(tagSearch);
                criteriaModel.getTags().add(tagSearch);

                GA.getInstance().sendEvent(GA.UI_ACTIONS, GA.FREEBASE_FEED_DISPLAYED, curValue, 0l);

                ShowFeedEvent showFeedEvent = new ShowFeedEvent();
                showFeedEvent.setCriteriaFeed(true);
                showFeedEvent.setFeedRoots(FeedRoots.TAG);
                showFeedEvent.getCriteriaModels().add(criteriaModel);
                EventBus.getDefault().post(showFeedEvent);
                downedX = 0;
                downedY = 0;
                // Returning true consumes the up event, so the superclass does not also run its
                // own click handling for this link.
                return true;
            }

            downedX = 0;
            downedY = 0;
        }

        // Converts the touch point into text layout coordinates: subtract the padding, add the
        // scroll, then find the line and the character offset under the finger.
        if (action == MotionEvent.ACTION_DOWN) {
            // We need to get click point
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout pageLayout = widget.getLayout();

            // We get the string line for our level of the click/
            int line = pageLayout.getLineForVertical(y);
            // We cycle through all the characters at the level looking for something we clicked
            int off = pageLayout.getOffsetForHorizontal(line, x);

            // URL spans under the touched character
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            // Only the first span with the #indx: prefix is used; http links are only logged and,
            // like any other span, left to the superclass.
            if (link.length != 0) {

                for(int i = 0; i < link.length;i++) {
                    URLSpan span = link[i];
                    String url = span.getURL();
                    Logger.log("CustomLinkMovementMethod url=" + url + "");

                    if (url.startsWith(HREF_PREFIX)) {
                        downedX = event.getX();
                        downedY = event.getY();

                        // Keeps the URL minus its prefix, so "#indx:abc" becomes "abc".
                        url = url.substring(HREF_PREFIX.length());
                        curTag = url;
                        Logger.log("CustomLinkMovementMethod url indx tag=" + url + "");

                        return true;
                    }
                    else if (url.startsWith("http")) {
                        Logger.log("CustomLinkMovementMethod url http");
                    }

                }
            }
        }
        Logger.log("CustomLinkMovementMethod onTouchEvent 2");
        return super.onTouchEvent(widget, buffer, event);
    }
}
