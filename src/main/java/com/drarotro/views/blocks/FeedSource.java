/*
 * Fills an article's source line with two parts. The name comes from the article's tags, taking
 * the stream name first and the domain name only if no stream name is found. The time is a
 * formatted date from the article's timestamp. Each part is set to GONE when its value is missing,
 * so the line shrinks rather than showing empty text. The article arrives either directly through
 * setModel or by id through ArticlesComposer.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.TimeProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.enums.TagType;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.fragments.article.Clearable;

/**
 * One line under an article: where it comes from (its stream name, else its domain) and how long
 * ago it was published.
 */
public class FeedSource extends LinearLayout implements Clearable {

    Context context;
    ArticleModel articleModel;

    TextView feedSourceName;
    TextView feedSourceTime;

    public FeedSource(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FeedSource(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below find them.
        inflater.inflate(R.layout.feed_source, this, true);

        feedSourceName = (TextView) findViewById(R.id.feedSourceName);
        feedSourceTime = (TextView) findViewById(R.id.feedSourceTime);
    }

    public void setArticleId(String articleId) {
        // An id the composer does not know leaves the line showing whatever it showed before.
        ArticleModel model = ArticlesComposer.getInstance().getArticle(articleId, "FeedSource");
        if (model != null) {
            setModel(model);
        }
    }

    public void setModel(ArticleModel articleModel) {
        this.articleModel = articleModel;

        String source = null;
        // Null tags skip both lookups, so the name is hidden.
        if (articleModel.get_tags() != null) {
            source = TagType.getByTagType(articleModel.get_tags(), TagType.streamName);
            if (source == null) {
                source = TagType.getByTagType(articleModel.get_tags(), TagType.domainName);
            }
        }
        if (source != null) {
            feedSourceName.setText(source);
            feedSourceName.setVisibility(View.VISIBLE);
        } else {
            feedSourceName.setVisibility(View.GONE);
        }

        // A timestamp of zero or below counts as no time; for example, 0 hides the time view.
        if (articleModel.getTimestamp() > 0) {
            feedSourceTime.setText(TimeProvider.getFormattedDate(articleModel.getTimestamp()));
            feedSourceTime.setVisibility(View.VISIBLE);
        } else {
            feedSourceTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearAll() {
        // Drops only the held article; the text views keep their last text and visibility.
        articleModel = null;
    }
}
