/*
 * Builds the ordered list of view items that shows one article: a title, then a lead video or main
 * image and gif, then the entries of the article's presented JSON body, then leftover images, and
 * finally a closing web-animator item. The constructor loads the article model from the
 * ArticlesComposer singleton, takes its item lists and reads the articleCut tag. renderTitles and
 * renderPresentedJson append to a temporary list, and commitArticles moves that list into the main
 * one. All of these share the counters that controlArticleCut checks; once it raises the cut flag,
 * later body items are counted as skipped instead of added. renderTitles should run before
 * renderPresentedJson, because the main image id it records is what keeps the body from repeating
 * that image.
 */
package com.drarotro.views.fragments.article;

import android.content.Context;
import android.text.Html;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.enums.TagType;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ImageMetaModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleViewComposer {

    Context context;
    /**
     * Values of an entry's "name" key that renderPresentedJson turns into items; entries with any
     * other name add nothing but still count toward the banner position.
     */
    public static String NAME_P = "p";
    public static String NAME_H1 = "h1";
    public static String NAME_H2 = "h2";
    public static String NAME_H3 = "h3";
    public static String NAME_H4 = "h4";
    public static String NAME_IMG = "img";
    public static String NAME_UL = "ul";
    public static String NAME_YOUTUBE = "videoYoutube";
    /**
     * Article and feed ids, copied onto every item this class creates so each item can be traced
     * back to its article.
     */
    String articleId;
    String feedId;
    ArticleModel articleModel;
    /**
     * Body array of the presented JSON; if neither a parsed object nor a non-empty string is
     * present, it keeps whatever an earlier call left in it.
     */
    JSONArray presentedBody;
    /**
     * Id of the lead image once renderTitles has shown it; a body img entry whose src equals it is
     * dropped, so the lead image does not appear twice.
     */
    String _mainImageId;
    /**
     * Index of the last committed item, set by commitArticles; because renderPresentedJson appends
     * the web-animator item last, committing after it makes this point at that item.
     */
    private int webAnimatorPostition = 0;
    /**
     * Main item list, taken from the article model in the constructor; commitArticles appends the
     * temporary items to it.
     */
    private List<ArticleViewItemModel> articletemModels;
    /**
     * Flags only stored and returned through their accessors; nothing in this class reads them.
     */
    private boolean titleFilled;
    private boolean presentedJsonFilled;
    private List<ArticleViewItemModel> articletemModelsText;
    /**
     * Staging lists; the render methods append to articletemModelsTemp and commitArticles empties
     * it into articletemModels, while the text staging list is only exposed through accessors.
     */
    private List<ArticleViewItemModel> articletemModelsTextTemp = new ArrayList<>();
    private List<ArticleViewItemModel> articletemModelsTemp = new ArrayList<>();
    /**
     * Shared counters that drive the cut. initItems resets text length, image count and the cut
     * flag, but not the paragraph or skipped counts.
     */
    int numOfImages = 0;
    int numOfParagraph = 0;
    int totalTextLength = 0;
    int numOfSkippedParagraph = 0;
    int numOfSkippedImages = 0;
    /**
     * Set once a lead YouTube item is added; from then on renderTitles adds neither the main image
     * nor the gif.
     */
    boolean youTubeRendered = false;
    /**
     * Raised by controlArticleCut; once true, every body item is counted in numOfSkippedParagraph
     * or numOfSkippedImages instead of being added.
     */
    boolean skipCuaseOfCut = false;
    /**
     * Read from the article's tags; only when true can controlArticleCut raise the cut flag.
     */
    private boolean articleCut = false;


    /**
     * Needs the article to be known to ArticlesComposer, since the model's lists are dereferenced
     * right away.
     */
    public ArticleViewComposer(String articleId, String feedId, Context context) {

        Logger.log("rot9");
        this.articleId = articleId;
        this.feedId = feedId;
        articleModel = ArticlesComposer.getInstance().getArticle(articleId, "articlecomp");
        articletemModels = articleModel.getArticleViewItemModels();
        articletemModelsText = articleModel.getArticleViewItemTextModels();

        articleCut = false;
        String articleCutStr = TagType.getByTagType(articleModel.get_tags(), TagType.articleCut);
        Logger.log("nvv9 articleCutStr = " + articleCutStr);

        // Boolean.valueOf gives true only for "true" in any letter case and false for any other
        // text, so a tag such as "yes" leaves the article uncut.
        if (articleCutStr != null && articleCutStr.length() > 0) {
            try {
                articleCut = Boolean.valueOf(articleCutStr);
            } catch (Exception e) {
            }
        }

        Logger.log("nvv9 articleCut = " + articleCut);
        // Stored on the model as well, so code that holds only the model can tell whether the
        // article is cut.
        articleModel.setArticleCut(articleCut);
        initItems();
    }

    /**
     * Drops every reference the composer holds; the render and commit methods dereference these
     * fields, so this must be the last call made on the instance.
     */
    public void clearAll() {
        articleModel = null;
        articletemModels = null;
        articletemModelsText = null;
        articletemModelsTemp = null;
        presentedBody = null;
        context = null;
    }


    /**
     * Appends the staged items and then swaps in a fresh list, so the next commit does not add
     * them again; with nothing committed at all, the position becomes -1.
     */
    public void commitArticles() {
        articletemModels.addAll(articletemModelsTemp);
        articletemModelsTemp = new ArrayList<>();
        webAnimatorPostition = articletemModels.size() - 1;
    }

    /**
     * Stages the title item first, and then at most one lead media item from the video and main
     * image choice, plus an optional gif.
     */
    public void renderTitles() {

        ArticleViewItemModel articleViewItemModelTitle = new ArticleViewItemModel();
        articleViewItemModelTitle.setArticleId(articleId);
        articleViewItemModelTitle.setFeedId(feedId);
        articleViewItemModelTitle.setType(ArticleViewItemModel.Type.TITLE);
        articleViewItemModelTitle.setTitle(articleModel.getTitle());
        articletemModelsTemp.add(articleViewItemModelTitle);

        // A non-empty YouTube id takes the lead slot, uses the main image id as its picture, and
        // counts as an image toward the cut.
        if (articleModel.get_videoYoutube() != null && articleModel.get_videoYoutube().length() > 0) {
            ArticleViewItemModel articleViewItemModelYoutube = new ArticleViewItemModel();
            articleViewItemModelYoutube.setArticleId(articleId);
            articleViewItemModelYoutube.setFeedId(feedId);
            articleViewItemModelYoutube.setOnlyYoutube(true);
            articleViewItemModelYoutube.setYouTubeVideo(articleModel.get_videoYoutube());
            articleViewItemModelYoutube.setImageId(articleModel.getMainImage());
            articleViewItemModelYoutube.setType(ArticleViewItemModel.Type.VIDEO_YOUTUBE);
            articletemModelsTemp.add(articleViewItemModelYoutube);
            youTubeRendered = true;
            numOfImages++;
            controlArticleCut();
        }

        // An image is judged too small only when both its width and its height are below the
        // minimum, so an image that is narrow but tall enough still shows; missing metadata also
        // lets it show.
        if (articleModel.getMainImage() != null && articleModel.getMainImage().length() > 0 && !youTubeRendered) {
            ImageMetaModel imageMetaModel = ImagesComposer.getInstance().getImageMeta(articleModel.getMainImage());
            boolean imageTooSmall = false;
            if (imageMetaModel != null
                    && imageMetaModel.getW1024_w() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY
                    && imageMetaModel.getW1024_h() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY) {
                imageTooSmall = true;
            }
            if (!imageTooSmall) {
                ArticleViewItemModel articleViewItemModelMainImage = new ArticleViewItemModel();
                articleViewItemModelMainImage.setArticleId(articleId);
                articleViewItemModelMainImage.setFeedId(feedId);
                articleViewItemModelMainImage.setType(ArticleViewItemModel.Type.IMG);
                articleViewItemModelMainImage.setImageId(articleModel.getMainImage());
                _mainImageId = articleModel.getMainImage();
                articletemModelsTemp.add(articleViewItemModelMainImage);
                numOfImages++;
                controlArticleCut();
            }
        }

        // The gif is checked separately from the main image, so when no lead video exists both a
        // main image and a gif item can be staged.
        if (articleModel.get_imageGif() != null && articleModel.get_imageGif().length() > 0 && !youTubeRendered) {
            ImageMetaModel imageMetaModel = ImagesComposer.getInstance().getImageMeta(articleModel.getMainImage());
            boolean imageTooSmall = false;
            if (imageMetaModel != null
                    && imageMetaModel.getW1024_w() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY
                    && imageMetaModel.getW1024_h() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY) {
                imageTooSmall = true;
            }
            if (!imageTooSmall) {
                ArticleViewItemModel articleViewItemModelMainImage = new ArticleViewItemModel();
                articleViewItemModelMainImage.setArticleId(articleId);
                articleViewItemModelMainImage.setFeedId(feedId);
                articleViewItemModelMainImage.setType(ArticleViewItemModel.Type.GIF);
                articleViewItemModelMainImage.setGifId(articleModel.get_imageGif());
                _mainImageId = articleModel.getMainImage();
                articletemModelsTemp.add(articleViewItemModelMainImage);
                numOfImages++;
                controlArticleCut();
            }
        }
        // Marks the model so callers can see that the title part has been composed.
        articleModel.setTitlesRendered(true);
    }

    public void renderPresentedJson() {

        // The body is parsed from the string only when no parsed object is held; a held object
        // gives its body directly.
        if (articleModel.getPresentedJsonObject() != null) {
            presentedBody = articleModel.getPresentedJsonObject().optJSONArray("body");
        } else {
            try {
                if (articleModel.getPresentedJsonString() != null && articleModel.getPresentedJsonString().length() > 0) {
                    // the stored string carries one leading character before the JSON object
                    presentedBody = new JSONObject(articleModel.getPresentedJsonString().substring(1)).getJSONArray("body");
                }
            } catch (Exception ex) {

            }
        }

        // Each entry is read in its own try block, so a malformed entry skips only itself and the
        // loop goes on with the next index.
        if (presentedBody != null) {
            for (int i = 0; i < presentedBody.length(); i++) {
                try {
                    JSONObject entryObject = presentedBody.getJSONObject(i);
                    Logger.log("losy9 getJSONObject=" + entryObject.toString());
                    String name = null;
                    String src = null;
                    JSONArray li = null;
                    String type = null;
                    String textHtml = null;
                    String objectId = null;

                    // Every key is optional; a missing key leaves its local null, and each branch
                    // below needs its own key to be non-null before it adds anything.
                    if (entryObject.has("name")) {
                        name = entryObject.getString("name");
                    }
                    if (entryObject.has("li")) {
                        li = entryObject.getJSONArray("li");
                    }
                    if (entryObject.has("type")) {
                        type = entryObject.getString("type");
                    }
                    if (entryObject.has("src")) {
                        src = entryObject.getString("src");
                    }
                    if (entryObject.has("textHtml")) {
                        textHtml = entryObject.getString("textHtml");
                    }
                    if (entryObject.has("objectId")) {
                        objectId = entryObject.getString("objectId");
                    }

                    // A ul entry with no li array adds nothing and is not counted as skipped.
                    if (name != null && name.equals(NAME_UL)) {
                        if (li != null) {
                            if (!skipCuaseOfCut) {
                                ArticleViewItemModel articleViewItemModel = new ArticleViewItemModel();
                                articleViewItemModel.setShowFade(true);
                                articleViewItemModel.setArticleId(articleId);
                                articleViewItemModel.setFeedId(feedId);
                                String textLi = "";
                                for (int li_i = 0; li_i < li.length(); li_i++) {
                                    // Each list item is wrapped in HTML: a line break, then a
                                    // non-breaking space, a bullet and a non-breaking space before
                                    // the text, and a line break after it.
                                    String liTextOne = "<br/>&#160;&#8226;&#160;" + li.getString(li_i) + "<br/>";
                                    textLi += liTextOne;
                                }
                                articleViewItemModel.setText(textLi);
                                articleViewItemModel.setType(ArticleViewItemModel.Type.TEXT);
                                articletemModelsTemp.add(articleViewItemModel);
                                numOfParagraph++;
                                Logger.log("losy9 li =" + textLi);
                                // Text length counts the raw HTML characters, markup included, not
                                // the visible text.
                                totalTextLength = totalTextLength + textLi.length();
                                controlArticleCut();
                                // If this item is the one that raised the cut, it is still kept
                                // but gets "..." appended, and the last 20 visible characters
                                // become the model's scroll text; for example, plain text of 50
                                // characters gives the characters at positions 30 to 49.
                                if (skipCuaseOfCut) {
                                    articleViewItemModel.setText(articleViewItemModel.getText() + "...");
                                    String clearText = Html.fromHtml(textLi).toString();
                                    Logger.log("jbc9 clearText =" + clearText);
                                    if (clearText.length() > 20) {
                                        String textToScroll = clearText.substring(clearText.length() - 20, clearText.length());
                                        articleModel.setScrollText(textToScroll);
                                    } else {
                                        articleModel.setScrollText(clearText);
                                    }
                                }
                            } else {
                                numOfSkippedParagraph++;
                            }
                        }
                    } else if (name != null && name.equals(NAME_P)) {
                        if (textHtml != null) {
                            if (!skipCuaseOfCut) {
                                ArticleViewItemModel articleViewItemModel = new ArticleViewItemModel();
                                articleViewItemModel.setShowFade(true);
                                articleViewItemModel.setArticleId(articleId);
                                articleViewItemModel.setFeedId(feedId);
                                articleViewItemModel.setText(textHtml);
                                articleViewItemModel.setType(ArticleViewItemModel.Type.TEXT);
                                articletemModelsTemp.add(articleViewItemModel);
                                numOfParagraph++;
                                Logger.log("losy9 textHtml =" + textHtml);
                                totalTextLength = totalTextLength + textHtml.length();
                                controlArticleCut();
                                if (skipCuaseOfCut) {
                                    articleViewItemModel.setText(articleViewItemModel.getText() + "...");
                                    String clearText = Html.fromHtml(textHtml).toString();
                                    Logger.log("jbc9 clearText =" + clearText);
                                    if (clearText.length() > 20) {
                                        String textToScroll = clearText.substring(clearText.length() - 20, clearText.length());
                                        articleModel.setScrollText(textToScroll);
                                    } else {
                                        articleModel.setScrollText(clearText);
                                    }
                                }
                            } else {
                                numOfSkippedParagraph++;
                            }
                        }
                    } else if (name != null && name.equals(NAME_IMG)) {
                        // An img whose src is the lead image is dropped without counting as
                        // skipped; a missing src is dropped the same way.
                        if (src != null && !src.equals(_mainImageId)) {

                            ImageMetaModel imageMetaModel = ImagesComposer.getInstance().getImageMeta(src);
                            boolean imageTooSmall = false;
                            if (imageMetaModel != null
                                    && imageMetaModel.getW1024_w() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY
                                    && imageMetaModel.getW1024_h() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY) {
                                Logger.log("nopb 1 imageTooSmall!!!");
                                imageTooSmall = true;
                            }

                            // Too-small images are counted as skipped even when no cut is active,
                            // so the skipped-image count can be non-zero on an uncut article.
                            if (!skipCuaseOfCut && !imageTooSmall) {
                                Logger.log("losy9 2 src=" + src);
                                // Only a type of exactly "gif" makes a GIF item; any other or
                                // missing type makes a plain image.
                                if (type != null && type.equals("gif")) {
                                    Logger.log("losy9 3 is GIIF src=" + src);
                                    ArticleViewItemModel articleViewItemModelGif = new ArticleViewItemModel();
                                    articleViewItemModelGif.setArticleId(articleId);
                                    articleViewItemModelGif.setFeedId(feedId);
                                    articleViewItemModelGif.setType(ArticleViewItemModel.Type.GIF);
                                    articleViewItemModelGif.setGifId(src);
                                    // The id is registered with ImagesComposer for this article;
                                    // the closing images loop asks ImagesComposer whether an id
                                    // already exists for the article before it adds that id.
                                    ImagesComposer.getInstance().putGifForArticle(articleId, src);
                                    articletemModelsTemp.add(articleViewItemModelGif);
                                } else {
                                    ArticleViewItemModel articleViewItemModel = new ArticleViewItemModel();
                                    articleViewItemModel.setArticleId(articleId);
                                    articleViewItemModel.setFeedId(feedId);
                                    articleViewItemModel.setImageId(src);
                                    ImagesComposer.getInstance().putImageForArticle(articleId, src);
                                    articleViewItemModel.setType(ArticleViewItemModel.Type.IMG);
                                    articletemModelsTemp.add(articleViewItemModel);
                                }
                                numOfImages++;
                                controlArticleCut();
                            } else {
                                numOfSkippedImages++;
                            }
                        }
                    } else if (name != null && name.equals(NAME_YOUTUBE)) {
                        if (objectId != null) {
                            if (!skipCuaseOfCut) {
                                ArticleViewItemModel articleViewItemModel = new ArticleViewItemModel();
                                articleViewItemModel.setArticleId(articleId);
                                articleViewItemModel.setFeedId(feedId);
                                articleViewItemModel.setOnlyYoutube(false);
                                articleViewItemModel.setYouTubeVideo(objectId);
                                articleViewItemModel.setType(ArticleViewItemModel.Type.VIDEO_YOUTUBE);
                                articletemModelsTemp.add(articleViewItemModel);
                                numOfImages++;
                                controlArticleCut();
                            } else {
                                numOfSkippedImages++;
                            }
                        }
                    } else if (name != null && (name.equals(NAME_H1) || name.equals(NAME_H2) || name.equals(NAME_H3) || name.equals(NAME_H4))) {
                        if (textHtml != null) {
                            if (!skipCuaseOfCut) {
                                ArticleViewItemModel articleViewItemModel = new ArticleViewItemModel();
                                articleViewItemModel.setArticleId(articleId);
                                articleViewItemModel.setShowFade(true);
                                articleViewItemModel.setFeedId(feedId);
                                articleViewItemModel.setText(textHtml);
                                articleViewItemModel.setType(ArticleViewItemModel.Type.H1_TEXT);
                                articletemModelsTemp.add(articleViewItemModel);
                                numOfParagraph++;
                                Logger.log("nme09 comp textHtml =" + textHtml);
                                Logger.log("nme09 comp pre totalTextLength=" + totalTextLength);
                                totalTextLength = totalTextLength + textHtml.length();
                                Logger.log("nme09 comp post totalTextLength=" + totalTextLength);
                                controlArticleCut();

                                if (skipCuaseOfCut) {
                                    articleViewItemModel.setText(articleViewItemModel.getText() + "...");
                                    String clearText = Html.fromHtml(textHtml).toString();
                                    Logger.log("jbc9 clearText =" + clearText);
                                    if (clearText.length() > 20) {
                                        String textToScroll = clearText.substring(clearText.length() - 20, clearText.length());
                                        articleModel.setScrollText(textToScroll);
                                    } else {
                                        articleModel.setScrollText(clearText);
                                    }
                                }
                            } else {
                                numOfSkippedParagraph++;
                            }
                        }
                    }
                    // native banner after the fifth body entry
                    if (i == 4) {
                        ArticleViewItemModel articleViewItemModel = new ArticleViewItemModel();
                        articleViewItemModel.setArticleId(articleId);
                        articleViewItemModel.setShowFade(true);
                        articleViewItemModel.setFeedId(feedId);
                        articleViewItemModel.setType(ArticleViewItemModel.Type.BANNER_NATIVE);
                        articletemModelsTemp.add(articleViewItemModel);
                        numOfParagraph++;
                    }
                } catch (JSONException e) {
                }
            }
        }

        // Images listed on the model but not yet known to ImagesComposer for this article are
        // appended after the body, still subject to the cut.
        if (articleModel.get_images() != null && articleModel.get_images().size() > 0) {
            for (String imageIdImg : articleModel.get_images()) {
                if (!ImagesComposer.getInstance().isImageExistInArticle(articleId, imageIdImg)) {
                    if (!skipCuaseOfCut) {
                        ArticleViewItemModel articleViewItemModelImgsImg = new ArticleViewItemModel();
                        articleViewItemModelImgsImg.setArticleId(articleId);
                        articleViewItemModelImgsImg.setFeedId(feedId);
                        articleViewItemModelImgsImg.setType(ArticleViewItemModel.Type.IMG);
                        articleViewItemModelImgsImg.setImageId(imageIdImg);
                        _mainImageId = articleModel.getMainImage();
                        articletemModelsTemp.add(articleViewItemModelImgsImg);
                        numOfImages++;
                        controlArticleCut();
                    } else {
                        numOfSkippedImages++;
                    }
                }
            }
        }

        // The web-animator item is always staged last, even when there is no body, and passes the
        // skipped counts and the cut state on to the view.
        ArticleViewItemModel articleViewItemModelWebAnim = new ArticleViewItemModel();
        articleViewItemModelWebAnim.setArticleId(articleId);
        articleViewItemModelWebAnim.setFeedId(feedId);
        articleViewItemModelWebAnim.setNumOfSkippedImages(numOfSkippedImages);
        articleViewItemModelWebAnim.setNumOfSkippedParagraphs(numOfSkippedParagraph);
        articleViewItemModelWebAnim.setCutted(skipCuaseOfCut);
        articleViewItemModelWebAnim.setType(ArticleViewItemModel.Type.WEBANIMATOR);
        articletemModelsTemp.add(articleViewItemModelWebAnim);

        // Marks the model so callers can tell the body has been composed.
        articleModel.setPresentedJsonRendered(true);
    }

    /**
     * Clears committed and staged items and the model's own list, but leaves every counter and the
     * cut flag alone; initItems resets only part of them.
     */
    public void resetComposedItems() {
        articletemModels.clear();
        articletemModelsTemp.clear();
        articleModel.getArticleViewItemModels().clear();
    }

    public void initItems() {

        Logger.log("rot9");
        totalTextLength = 0;
        skipCuaseOfCut = false;
        numOfImages = 0;
    }

    /**
     * Of the three limits checked, only the paragraph count sets the flag: the tenth
     * paragraph-type item, banners included, makes numOfParagraph 10 and starts the cut. The flag
     * is never lowered here; only initItems clears it.
     */
    private void controlArticleCut() {
        if (articleCut) {
            if (totalTextLength > 2000) {
            }
            if (numOfImages > 7) {
            }
            if (numOfParagraph > 9) {
                skipCuaseOfCut = true;
            }
        }
        Logger.log("nme09 totalTextLength=" + totalTextLength);
        Logger.log("nme09 numOfImages=" + numOfImages);
        Logger.log("nme09 articleCut=" + articleCut);
        Logger.log("nme09 skipCuaseOfCut=" + skipCuaseOfCut);
    }

    /**
     * Removes the last item of the model's list, so it must follow addBrowserGap with nothing
     * appended in between; on an empty list the remove throws IndexOutOfBoundsException.
     */
    public static void removeBrowserGap(ArticleModel articleModel) {
        articleModel.getArticleViewItemModels().remove(articleModel.getArticleViewItemModels().size() - 1);
    }

    /**
     * Appends a gap item of the given height straight to the model's list, skipping the staging
     * list and commitArticles, which is why removeBrowserGap can find it at the end.
     */
    public static void addBrowserGap(int height, ArticleModel articleModel, String feedId) {
        ArticleViewItemModel articleViewItemModel = new ArticleViewItemModel();
        articleViewItemModel.setArticleId(articleModel.get_id());
        articleViewItemModel.setFeedId(feedId);
        articleViewItemModel.setText("dddaa");
        articleViewItemModel.setGapHeight(height);
        articleViewItemModel.setType(ArticleViewItemModel.Type.BROWSER_GAP);
        articleModel.getArticleViewItemModels().add(articleViewItemModel);
    }

    /**
     * Returns the list itself rather than a copy, so changes a caller makes are seen by this
     * composer.
     */
    public List<ArticleViewItemModel> getArticletemModels() {
        return articletemModels;
    }

    public void setArticletemModels(List<ArticleViewItemModel> articletemModels) {
        this.articletemModels = articletemModels;
    }

    /**
     * The value is only meaningful after commitArticles, or after a caller has set it.
     */
    public int getWebAnimatorPostition() {
        return webAnimatorPostition;
    }

    public void setWebAnimatorPostition(int webAnimatorPostition) {
        this.webAnimatorPostition = webAnimatorPostition;
    }

    public boolean isTitleFilled() {
        return titleFilled;
    }

    public void setTitleFilled(boolean titleFilled) {
        this.titleFilled = titleFilled;
    }

    public boolean isPresentedJsonFilled() {
        return presentedJsonFilled;
    }

    public void setPresentedJsonFilled(boolean presentedJsonFilled) {
        this.presentedJsonFilled = presentedJsonFilled;
    }

    public List<ArticleViewItemModel> getArticletemModelsText() {
        return articletemModelsText;
    }

    public void setArticletemModelsText(List<ArticleViewItemModel> articletemModelsText) {
        this.articletemModelsText = articletemModelsText;
    }

    public List<ArticleViewItemModel> getArticletemModelsTextTemp() {
        return articletemModelsTextTemp;
    }

    public void setArticletemModelsTextTemp(List<ArticleViewItemModel> articletemModelsTextTemp) {
        this.articletemModelsTextTemp = articletemModelsTextTemp;
    }
}
