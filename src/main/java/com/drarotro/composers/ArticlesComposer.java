/*
 * Keeps a lazily created, process-wide cache of ArticleModel objects keyed by article id, and
 * fills it on demand from DBService, or from RemoteService when the article is asked for
 * asynchronously. The other methods look articles up through getArticle: first the cache, then the
 * database, and any database hit is stored in the cache. articlePostProcessor works out an
 * article's display fields from its tags and image fields: its TypeArticle, its ArticleRenderType,
 * whether it is a GIF or YouTube item, and which image id to show. It then marks the article
 * processed.
 */
package com.drarotro.composers;

import android.support.annotation.Nullable;

import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.db.DBService;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.enums.ArticleRenderType;
import com.drarotro.enums.TagType;
import com.drarotro.enums.TypeArticle;
import com.drarotro.models.ArticleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticlesComposer {

    private static ArticlesComposer instance;


    private Map<String, ArticleModel> articleModelsComposed = new HashMap<>();



    private ArticlesComposer() {
    }

    public static ArticlesComposer getInstance() {
        if (instance == null) {
            instance = new ArticlesComposer();
        }

        return instance;
    }


    public Map<String, ArticleModel> getArticleModelsComposed() {
        return articleModelsComposed;
    }

    public void setArticleModelsComposed(Map<String, ArticleModel> articleModelsComposed) {
        // Replaces the cache map itself, so later lookups and clearAll act on the map passed in.
        this.articleModelsComposed = articleModelsComposed;
    }

    /**
     * Returns null when the id is neither cached nor in the database. A database hit is cached
     * under its own get_id(), so later lookups by that id skip the database.
     */
    @Nullable
    public ArticleModel getArticle(String aid, String whoscaling) {

        ArticleModel articleModel = null;
        if (articleModelsComposed.get(aid) != null) {
            articleModel = articleModelsComposed.get(aid);
        } else {
            articleModel = DBService.getInstance().getArticleFromDb(aid);
            if (articleModel != null) {
                articleModelsComposed.put(articleModel.get_id(), articleModel);
            }
        }

        return articleModel;
    }

    /**
     * When getArticle finds the article, the handler is called at once, on the calling thread.
     * Otherwise only this id is requested from RemoteService; on success the response is parsed
     * and the id is looked up again. The handler then gets whatever that second lookup returns,
     * which is null if parsing left the article out of reach of getArticle. API and network errors
     * both lead to onError.
     */
    public void getArticleAsyn(final String articleId, final ArticlesDataHandler articlesDataHandler) {


        Logger.log("roalf articleId=" + articleId);

        ArticleModel articleModel = getArticle(articleId, "");
        if (articleModel != null) {

            articlesDataHandler.onHaveArticle(articleModel);
        } else {
            List<String> aids = new ArrayList<>();
            aids.add(articleId);
            RemoteService.getInstance().getArticles(new RemoteServiceResults() {
                @Override
                public void onOk(String result) {
                    Logger.log("roalf result=" + result);

                    JsonParser.parseAllQueryResult(result, false);

                    ArticleModel articleModelJustParsed = getArticle(articleId, "");
                    Logger.log("roalf articleModelJustParsed=" + articleModelJustParsed);

                    articlesDataHandler.onHaveArticle(articleModelJustParsed);


                }

                @Override
                public void onApiError(String result) {
                    articlesDataHandler.onError();
                }

                @Override
                public void onNetworkError(String result) {
                    articlesDataHandler.onError();
                }
            }, aids, false);
        }
    }


    public void clearAll() {
        articleModelsComposed.clear();
    }


    /**
     * Expects getArticle to find the article. Images are populated for it first, and
     * setProcessed(true) comes only after the type, render type and image choice are set.
     */
    public void articlePostProcessor(String articleId) {
        Logger.log("dgdg articleId=" + articleId);
        ImagesComposer.getInstance().populateImagesForArticle(articleId);

        ArticleModel articleModel = getArticle(articleId, "");

        String url = null;
        String imageId = null;
        boolean isGif = false;
        boolean isVideoYoutube = false;
        String typeArticleStr = null;
        TypeArticle typeArticle = TypeArticle.snippetExtended;
        if (articleModel.get_tags() != null) {
            typeArticleStr = TagType.getByTagType(articleModel.get_tags(), TagType.renderType);
        }


        // valueOf throws on a null name or on a name that is not a TypeArticle constant. Both are
        // caught, which keeps snippetExtended.
        try {
            typeArticle = TypeArticle.valueOf(typeArticleStr);
        } catch (Exception e) {

        }

        articleModel.setTypeArticle(typeArticle);

        Logger.log("bva9 typeArticle=" + typeArticle);

        String renderTypeOpenedStr = null;
        ArticleRenderType articleRenderType = null;
        if (articleModel.get_tags() != null) {
            renderTypeOpenedStr = TagType.getByTagType(articleModel.get_tags(), TagType.renderTypeOpened);
        }
        // A missing renderTypeOpened tag makes toUpperCase throw, and an unknown name makes
        // valueOf throw. Either way articleRenderType stays null, which selects the fallback rules
        // below.
        try {
            articleRenderType = ArticleRenderType.valueOf(renderTypeOpenedStr.toUpperCase());
        } catch (Exception e) {
        }

        if (articleRenderType != null) {
            articleModel.setTypeArticle(typeArticle);
        }



        Logger.log("bva9 renderTypeOpenedStr=" + renderTypeOpenedStr + " articleRenderType=" + articleRenderType);

        // Image sources are tried in this order: the main image, then the first entry of the GIF
        // list, then the single GIF field, and each later source is used only while url is still
        // null. isGif is set only when a GIF source wins; for example, no main image and a GIF
        // list of ["g1"] gives imageId g1 and isGif true.
        if (articleModel.getMainImage() != null && articleModel.getMainImage().length() > 0) {
            imageId = articleModel.getMainImage();
            url = getImageUrl(articleModel.getMainImage());

        }
        if (articleModel.get_imagesGif() != null && articleModel.get_imagesGif().size() > 0 && url == null) {

            isGif = true;
            imageId = articleModel.get_imagesGif().get(0);
            url = getGifUrl(imageId);

        }

        if (articleModel.get_imageGif() != null && articleModel.get_imageGif().length() > 0) {
            Logger.log("get_imageGif " + articleModel.getTitle());
            if (url == null) {
                Logger.log("url == null not getPresentedJsonString" + articleModel.getTitle());
                isGif = true;
                imageId = articleModel.get_imageGif();
                url = getGifUrl(imageId);

            }
        }


        if (articleModel.get_videoYoutube() != null && articleModel.get_videoYoutube().length() > 0) {
            isVideoYoutube = true;
        }

        // An explicit renderTypeOpened tag wins. Otherwise gallery types or a chosen GIF give
        // GALLERY, then a YouTube id gives VIDEO, and anything else gives ARTICLE; so a GIF
        // article that also has a video becomes GALLERY.
        if (articleRenderType == null) {
            if (articleModel.getTypeArticle() == TypeArticle.gallery || articleModel.getTypeArticle() == TypeArticle.galleryExtended || isGif) {
                articleModel.setArticleRenderType(ArticleRenderType.GALLERY);
            } else if (isVideoYoutube) {
                articleModel.setArticleRenderType(ArticleRenderType.VIDEO);
            } else {
                articleModel.setArticleRenderType(ArticleRenderType.ARTICLE);
            }
        } else {
            articleModel.setArticleRenderType(articleRenderType);
        }


        articleModel.setImGif(isGif);
        articleModel.setImYoutube(isVideoYoutube);
        articleModel.setProcessedImageId(imageId);

        articleModel.setProcessed(true);

    }


    public interface ArticlesDataHandler {
        public void onHaveArticle(ArticleModel articleModel);

        public void onError();
    }


    /**
     * Protected, so a subclass can override it. articlePostProcessor only tests the returned URL
     * for null.
     */
    protected String getImageUrl(String imageId) {
        return ImageUrlsProvider.getBigImage(imageId);
    }


    protected String getGifUrl(String imageId) {
        return ImageUrlsProvider.getGifImage(imageId);
    }


}
