/*
 * Caches one article with two "kwd:" tags in ArticlesComposer, then renders article text through
 * TagsRenderer for that article id and inspects the result. Before each test, the test registers
 * itself on the EventBus so it can collect the ShowFeedEvent posted when a link is clicked, and it
 * unregisters after. tapped creates a TextView, attaches the renderer and clicks it. The test
 * checks the rendered text, the link spans, what a span click posts, and the HTML that
 * TagsRendererA gives for the same text.
 */
package com.drarotro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.drarotro.composers.ArticlesComposer;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.ArticleModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An article text tapped into its tag rendering: every word stays, and the words that match the
 * article's tags ("kwd:телескоп", "kwd:галактика") become links.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsRendererTest {

    /**
     * Collects ShowFeedEvents in arrival order. JUnit makes a new instance for each test method,
     * so the list starts empty each time.
     */
    private final List<ShowFeedEvent> shown = new ArrayList<>();

    /**
     * EventBus finds this handler by its name and its parameter type, so it must stay public and
     * keep the onEvent name.
     */
    public void onEvent(ShowFeedEvent event) {
        shown.add(event);
    }

    @Before
    public void cacheArticle() {
        ArticleModel article = new ArticleModel();
        article.set_id("tagged");
        article.set_tags(Arrays.asList("kwd:телескоп", "kwd:галактика"));
        // Cached under the id passed to the renderer, so the tags are found without a request.
        ArticlesComposer.getInstance().getArticleModelsComposed().put("tagged", article);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Without this, the singleton bus would keep delivering events to test instances that have
        // finished.
        EventBus.getDefault().unregister(this);
    }

    private static TextView tapped(String text) {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        TagsRenderer.attachTagRenderer(text, "tagged", textView);
        // The assertions read the text after the click, when the rendering has taken effect.
        textView.performClick();
        return textView;
    }

    @Test
    public void theLastWordStaysAndALastTagWordIsALink() {
        // Text with no tag word comes back word for word, with one space added at the end.
        assertEquals("Снимок сделан вчера ", tapped("Снимок сделан вчера").getText().toString());

        TextView textView = tapped("Телескоп снял галактику");
        Spanned text = (Spanned) textView.getText();
        assertEquals("Телескоп снял галактику ", text.toString());
        List<String> links = new ArrayList<>();
        // Collects the text under each clickable span, in the order getSpans returns them.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        // Both tag words become links: the first differs from its tag only by its capital letter,
        // and the last differs in its final letter.
        assertEquals(Arrays.asList("Телескоп", "галактику"), links);
        // Index 1 is the span on the last word. Clicking it posts a ShowFeedEvent whose first
        // criteria carries the full tag name, prefix included.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(textView);
        assertEquals("kwd:галактика", shown.get(0).getCriteriaModels().get(0).getName());

        String html = TagsRendererA.renderTags("Телескоп снял галактику", "tagged", textView);
        // The HTML form wraps the same last word in an anchor, so the text ends with the quote
        // that closes the attribute followed by the word and the closing tag.
        assertTrue(html, html.contains("\">галактику</a>"));
    }
}
