package com.drarotro.views.fragments.article;

/**
 * Shared note of where the last article was opened from: GalleryThumbs sets both fields just
 * before it posts ShowArticleEvent for a tapped thumbnail.
 */
public class ArticleYoutubeHelper {
    public static boolean askedFromFeed = false;
    public static String articleId;
}
