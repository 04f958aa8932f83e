/*
 * Turns an article's text into a row of words in a TextView, where words that begin with one of
 * the article's tags become clickable links, and switches between that view and the plain HTML
 * text each time the view is clicked. attachTagRenderer installs a listener that keeps the
 * original text and text size, and on the first click it calls renderTags. renderTags loads the
 * article's tag list through ArticlesComposer and hands it to markTags. markTags groups the tags
 * by word count, then calls runTags repeatedly; each call takes one word off the front of the text
 * and adds either a plain span or a tag link. Clicking a tag link posts a ShowFeedEvent on the
 * default EventBus for a criteria feed built from that tag.
 */
package com.drarotro.common;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.drarotro.composers.ArticlesComposer;
import com.drarotro.enums.FeedRoots;
import com.drarotro.enums.TagType;
import com.drarotro.events.ShowFeedEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.CriteriaModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TagsRenderer {



    /**
     * Each call installs a new listener that holds its own text, article id and starting text
     * size, so the toggle state belongs to that one listener.
     */
    public static void attachTagRenderer(final String textToRender, final String articleId, TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            String textToRender;
            String articleId;
            TextView textView;
            // Read in init in raw pixels, before any toggle, so a later click can restore it
            // exactly.
            float curTextSize;
            boolean nowRenderedTags = false;


            /**
             * Hands the arguments to the anonymous listener and remembers the original text size.
             */
            private View.OnClickListener init(String textToRender, String articleId, TextView textView) {
                this.textToRender = textToRender;
                this.articleId = articleId;
                this.textView = textView;
                curTextSize = textView.getTextSize();
                return this;
            }

            @Override
            public void onClick(View v) {
                // A tag of 1 is what the tag-link handlers in runTags set on the view they
                // receive. Seeing it here means the click came from a link, so the tag is cleared
                // and the rendering stays as it is. A non-null tag that is not an Integer makes
                // this cast throw.
                if (v.getTag() != null && ((Integer) v.getTag()) == 1) {
                    v.setTag(null);

                } else if(!nowRenderedTags){
                    nowRenderedTags = true;
                    // setTextSize(float) takes scaled pixels, while curTextSize came from
                    // getTextSize in raw pixels, which is why the restore below passes
                    // COMPLEX_UNIT_PX.
                    textView.setTextSize(22);
                    renderTags(textToRender, articleId, textView);
                    ClickableStringHelper.makeLinksFocusable(textView);
                } else {
                    nowRenderedTags = false;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
                    // Going back replaces the tag spans with the HTML-parsed original text.
                    textView.setText(Html.fromHtml(textToRender));


                }
            }
        }.init(textToRender, articleId, textView));

    }


    /**
     * Expects getArticle to find the article in the cache or the database. The words are split
     * from the raw text without Html.fromHtml, unlike the plain view. Each span is followed by one
     * space, so the view always ends with a trailing space.
     */
    public static void renderTags(String textToRender, String articleId, TextView textView) {
        ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");
        List<Spannable> spannables = markTags(textToRender, articleModel.get_tags());

        textView.setText("");
        for (Spannable spannable : spannables) {
            textView.append(spannable);
            textView.append(new SpannableString(" "));
        }
    }




    /**
     * Tags are keyed by their word count in a TreeMap ordered largest first, so runTags tries, for
     * example, a three-word tag before a one-word tag. Tags with the same count keep their list
     * order, and duplicate tags are kept.
     */
    private static List<Spannable> markTags(String textToRender, List<String> tagsWithPrefix) {
        List<Spannable> spannables = new ArrayList<>();

        String text = textToRender.trim();
        text = text.replaceAll("\\&nbsp;", " ");
        TreeMap<Integer, List<String>> tagsByLenght = new TreeMap(Collections.reverseOrder());


        for (String tagWithPrefix : tagsWithPrefix) {
            String tag = tagWithPrefix;
            // Word count comes from splitting on single spaces, so a tag "new york" is stored
            // under key 2.
            String[] tagArr = tag.split(" ");
            if (tagsByLenght.get(tagArr.length) != null) {
                tagsByLenght.get(tagArr.length).add(tag);
            } else {
                tagsByLenght.put(tagArr.length, new ArrayList<String>());
                tagsByLenght.get(tagArr.length).add(tag);
            }
        }

        boolean doNextText = true;
        int prevTextSize = text.length();
        // Consumes one word per pass and stops when a pass removes nothing; this happens once the
        // last word has been emitted and the remaining text is empty.
        while (doNextText) {
            text = runTags(tagsByLenght, text, spannables);
            if (text.length() == prevTextSize) {
                doNextText = false;
            }
            prevTextSize = text.length();
        }

        return spannables;


    }


    /**
     * Looks only at the front of the text. The first tag whose search prefix begins the lowercased
     * text turns the first space-separated word into a link, whatever the tag's word count, and
     * the rest of the text is returned. If no tag matches, the first word is added as a plain span
     * instead.
     */
    private static String runTags(TreeMap<Integer, List<String>> tagsByLenght, String text, List<Spannable> spannables) {


        for (Map.Entry<Integer, List<String>> tagsLenght : tagsByLenght.entrySet()) {
            List<String> tags = tagsLenght.getValue();

            for (final String tag : tags) {
                String tagToSearch = TagType.getValue(tag);

                // A prefix longer than four characters loses its last two, so a six-character
                // value such as "runner" matches text starting with "runn". Values of four
                // characters or fewer are matched whole.
                if (tagToSearch.length() > 4) {
                    tagToSearch = tagToSearch.substring(0, tagToSearch.length() - 2);
                }

                if (text.toLowerCase().startsWith(tagToSearch)) {

                    String[] textArr = text.split(" ", 2);
                    String textLink = "";
                    // If text has no space left, the whole text is the last word: it becomes the
                    // link and text is left empty, which ends the loop in markTags.
                    if (textArr != null && textArr.length > 1) {
                        textLink = textArr[0];
                        text = textArr[1];
                    } else {
                        textLink = text;
                        text = "";
                    }



                    // The handler captures the full tag, not the shortened prefix, and uses it as
                    // both the criteria's name and its only tag. The tag 1 it sets on the clicked
                    // view tells the TextView's own listener to skip its toggle once.
                    SpannableString tagLink = ClickableStringHelper.makeLinkSpan(textLink, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setTag(1);
                            CriteriaModel criteriaModel = new CriteriaModel();
                            criteriaModel.setStatus(CriteriaModel.Status.CRITERIA_ENABLED);
                            criteriaModel.setCreated(new Date());
                            criteriaModel.setName(tag);
                            criteriaModel.getTags().add(tag);

                            ShowFeedEvent showFeedEvent = new ShowFeedEvent();
                            showFeedEvent.setFeedRoots(FeedRoots.TAG);
                            showFeedEvent.setCriteriaFeed(true);
                            showFeedEvent.getCriteriaModels().add(criteriaModel);

                            EventBus.getDefault().post(showFeedEvent);

                        }
                    });
                    // Returning after the first match keeps each pass to a single word, which
                    // markTags relies on to notice when nothing is left.
                    spannables.add(tagLink);
                    return text;
                }
            }

        }


        // A final word with no following space is emitted whole and text is left empty, which
        // ends the loop in markTags.
        String[] textArr = text.split(" ", 2);
        if (textArr != null && textArr.length > 1) {
            Spannable wordSpanable = new SpannableString(textArr[0]);
            spannables.add(wordSpanable);
            text = textArr[1];
        } else if (text.length() > 0) {
            spannables.add(new SpannableString(text));
            text = "";
        }

        return text;
    }


}
