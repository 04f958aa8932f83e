/*
 * Builds the tagged view of an article's text in two ways. attachTagRenderer switches a TextView
 * between the HTML text passed through LinksSpanableHelper.setTagUrls and the same text passed
 * through removeTagUrls, and shows both with CustomLinkMovementMethod. renderTags produces an HTML
 * string in which words starting with one of the article's tags are wrapped in anchors. It works
 * word by word: markTags groups the tags by word count and calls runTags until a pass removes
 * nothing. Each anchor carries the tag twice, once in a JavaScript onclick call and once in a
 * "#indx:" href, escaped by jsStringInAttribute and TextUtils.htmlEncode.
 */
package com.drarotro.common;

import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.drarotro.composers.ArticlesComposer;
import com.drarotro.enums.TagType;
import com.drarotro.models.ArticleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TagsRendererA {



    public static void attachTagRenderer(final String textToRender, final String articleId, TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            String textToRender;
            TextView textView;
            float curTextSize;
            boolean nowRenderedTags = false;


            /**
             * Hands the arguments to the anonymous listener and remembers the original text size.
             */
            private View.OnClickListener init(String textToRender, String articleId, TextView textView) {
                this.textToRender = textToRender;
                this.textView = textView;
                curTextSize = textView.getTextSize();
                return this;
            }

            @Override
            public void onClick(View v) {
                // A view tag of 1 marks a click to be used up without toggling, and it is cleared
                // here. A non-Integer tag makes the cast throw.
                if (v.getTag() != null && ((Integer) v.getTag()) == 1) {
                    v.setTag(null);

                } else if(!nowRenderedTags){
                    nowRenderedTags = true;
                    // This size is in scaled pixels, while curTextSize is in raw pixels, so the
                    // restore passes COMPLEX_UNIT_PX.
                    textView.setTextSize(22);
                    String textToRenderTags = textToRender;
                    // The HTML is parsed first, then wrapped as a Spannable, which is the type
                    // LinksSpanableHelper takes and returns.
                    Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(textToRenderTags));
                    spannedText = LinksSpanableHelper.setTagUrls(spannedText);
                    textView.setText(spannedText);

                    textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
                } else {
                    nowRenderedTags = false;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
                    Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(textToRender));
                    spannedText = LinksSpanableHelper.removeTagUrls(spannedText);
                    textView.setText(spannedText);
                    textView.setMovementMethod(CustomLinkMovementMethod.getInstance());

                }
            }
        }.init(textToRender, articleId, textView));

    }


    /**
     * Clears the TextView but sets no new text; the caller receives the HTML string instead. Each
     * entry is followed by one space, so entries "a" and "<a ...>b</a>" join to "a <a ...>b</a> ".
     */
    public static String renderTags(String textToRender, String articleId, TextView textView) {
        ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");
        List<String> spannables = markTags(textToRender, articleModel.get_tags());

        textView.setText("");
        String textWithA = "";
        for (String spannable : spannables) {
            textWithA = textWithA + spannable + " ";

        }
        return textWithA;
    }




    /**
     * Uses the same grouping and ending rule as TagsRenderer.markTags, but collects HTML strings
     * instead of spans.
     */
    private static List<String> markTags(String textToRender, List<String> tagsWithPrefix) {
        List<String> spannables = new ArrayList<>();

        String text = textToRender.trim();
        text = text.replaceAll("\\&nbsp;", " ");
        TreeMap<Integer, List<String>> tagsByLenght = new TreeMap(Collections.reverseOrder());


        for (String tagWithPrefix : tagsWithPrefix) {
            String tag = tagWithPrefix;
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
        while (doNextText) {
            text = runTags(tagsByLenght, text, spannables);
            if (text.length() == prevTextSize) {
                doNextText = false;
            }
            prevTextSize = text.length();
        }

        return spannables;


    }


    private static String runTags(TreeMap<Integer, List<String>> tagsByLenght, String text, List<String> spannables) {


        for (Map.Entry<Integer, List<String>> tagsLenght : tagsByLenght.entrySet()) {
            List<String> tags = tagsLenght.getValue();

            for (String tag : tags) {
                String tagToSearch = TagType.getValue(tag);

                // Prefixes longer than four characters lose their last two before the
                // case-insensitive startsWith test on the text.
                if (tagToSearch.length() > 4) {
                    tagToSearch = tagToSearch.substring(0, tagToSearch.length() - 2);
                }

                if (text.toLowerCase().startsWith(tagToSearch)) {

                    String[] textArr = text.split(" ", 2);
                    String textLink = "";
                    if (textArr != null && textArr.length > 1) {
                        textLink = textArr[0];
                        text = textArr[1];
                    } else {
                        textLink = text;
                        text = "";
                    }



                    // The onclick value is escaped for a single-quoted JavaScript string and then
                    // HTML-encoded, while the href value is only HTML-encoded. The visible word,
                    // textLink, is inserted as it appears in the text.
                    String tagLink = "<a onclick=\"indx_show_tag('"+jsStringInAttribute(tag)+"')\" href=\"#indx:"+TextUtils.htmlEncode(tag)+"\">"+textLink+"</a>";

                    spannables.add(tagLink);
                    return text;

                }
            }

        }


        // Unlike TagsRenderer, empty text still adds an entry here: split returns one empty
        // element, so an empty string is added. That pass removes nothing, so markTags stops,
        // which leaves one extra trailing space in the renderTags result.
        String[] textArr = text.split(" ", 2);
        if (textArr != null) {
            if(textArr.length >1) {
                spannables.add(textArr[0]);
                text = textArr[1];
            }else{
                spannables.add(textArr[0]);
                text ="";
            }

        }

        return text;
    }


    /**
     * Backslashes are doubled first so that the backslashes added for quotes and line breaks are
     * not doubled again; for example a\b'c becomes a\\b\'c. U+2028 and U+2029 end a line in
     * JavaScript source, so they are escaped like \n and \r. The result is then HTML-encoded, and
     * those entities are decoded from the attribute before the onclick code runs.
     */
    private static String jsStringInAttribute(String value) {
        String js = value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        return TextUtils.htmlEncode(js);
    }


}
