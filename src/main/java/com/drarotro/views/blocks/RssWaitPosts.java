package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarotro.R;

/**
 * Panel over a new RSS feed: LOADING while the feed's first posts are awaited (with a progress
 * spinner), INFORM once posts are there but more are still collected. Its cancel button is wired
 * by the feed.
 */
public class RssWaitPosts extends LinearLayout {

    public enum Type {
        LOADING, INFORM
    }

    Context context;

    TextView rssWaitPostsText;
    ProgressBar rssWaitPostsProgress;
    Button rssWaitPostsCancel;

    public RssWaitPosts(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Set before inflating, so the inflated children stack vertically.
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.rss_wait_posts, this, true);

        rssWaitPostsText = (TextView) findViewById(R.id.rssWaitPostsText);
        rssWaitPostsProgress = (ProgressBar) findViewById(R.id.rssWaitPostsProgress);
        rssWaitPostsCancel = (Button) findViewById(R.id.rssWaitPostsCancel);
    }

    public void setType(Type type) {
        // Any type other than LOADING, including null, shows the INFORM text with the spinner
        // hidden.
        if (type == Type.LOADING) {
            rssWaitPostsText.setText("Собираем публикации RSS потока, это может занять немного времени…");
            rssWaitPostsProgress.setVisibility(View.VISIBLE);
        } else {
            rssWaitPostsText.setText("Новые публикации RSS потока появятся в ленте по мере их выхода");
            rssWaitPostsProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The panel sets no listener on the cancel button. The feed attaches its own through this.
     */
    public View getCancellButt() {
        return rssWaitPostsCancel;
    }
}
