/*
 * Keeps per-article ordered lists of image ids and gif ids in memory, caches image metadata and
 * drawables in LruCaches, and turns an image id plus size type into a URL or a size.
 * populateImagesForArticle rebuilds an article's lists from its ArticleModel, and every gif id is
 * also added to the image list. The save methods read the gif list to choose the gif or the big
 * image URL and the "gif" or "png" extension, so an article must be populated first or a gif is
 * saved as a png. Saving reuses or fills the image loader's disk cache, copies the file into the
 * public Pictures directory, and can register it with the MediaStore.
 */
package com.drarotro.composers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.composers.db.DBService;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ImageMetaModel;
import com.drarotro.models.SizeModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesComposer {

    /**
     * Created lazily by getInstance and shared by every caller, together with all the maps and
     * caches below.
     */
    private static ImagesComposer instance;
    /**
     * Article id to ordered image ids. Lists are handed out live and cleared in place, so callers
     * holding a list see later changes.
     */
    private final Map<String, List<String>> articleImagesComposed = new HashMap<>();
    /**
     * Article id to ordered gif ids. Every id here is also put into articleImagesComposed by
     * putGifForArticle.
     */
    private final Map<String, List<String>> articleGifsComposed = new HashMap<>();

    /**
     * LruCache counts entries unless sizeOf is overridden, so each of these drawable caches holds
     * up to 30 drawables.
     */
    private final LruCache<String, Drawable> drawableLruCache = new LruCache<>(30);
    private final LruCache<String, Drawable> drawableSourcesLruCache = new LruCache<>(30);
    /**
     * Metadata cache filled by putImageMetas and by database hits in getImageMeta.
     */
    private final LruCache<String, ImageMetaModel> imageMetaModelLruCache = new LruCache<>(4430);

    private ImagesComposer() {
    }

    /**
     * Entries are keyed by getImageId, so a later model with the same id replaces the earlier one.
     */
    public void putImageMetas(List<ImageMetaModel> imageMetaModels) {
        for (ImageMetaModel imageMetaModel : imageMetaModels) {
            imageMetaModelLruCache.put(imageMetaModel.getImageId(), imageMetaModel);
        }
    }

    /**
     * Checks memory first, then the database, and caches a database hit. A miss is not cached, so
     * asking again for an unknown id queries the database again.
     */
    @Nullable
    public ImageMetaModel getImageMeta(String imageId) {
        ImageMetaModel imageMetaModel = imageMetaModelLruCache.get(imageId);
        if (imageMetaModel == null) {
            imageMetaModel = DBService.getInstance().getImageMeta(imageId);
            if (imageMetaModel != null)
                imageMetaModelLruCache.put(imageMetaModel.getImageId(), imageMetaModel);
        }
        return imageMetaModel;
    }

    /**
     * Any type not listed here falls back to the same URL as W1024.
     */
    public String getUrl(String imageId, ImageMetaModel.Type type) {
        String url;
        switch (type) {
            case W1024:
                url = ImageUrlsProvider.getBigImage(imageId);
                break;
            case W512:
                url = ImageUrlsProvider.getMiddleImage(imageId);
                break;
            case W256:
                url = ImageUrlsProvider.getSmallImage(imageId);
                break;
            case SW128:
                url = ImageUrlsProvider.getStreamImageSmall(imageId);
                break;
            case GIF:
                url = ImageUrlsProvider.getGifImage(imageId);
                break;
            default:
                url = ImageUrlsProvider.getBigImage(imageId);
                break;
        }
        return url;
    }

    /**
     * Returns null when no metadata is found, and also for GIF or any other type without a case,
     * even when metadata exists.
     */
    @Nullable
    public SizeModel getSize(String imageId, ImageMetaModel.Type type) {
        SizeModel result = null;
        ImageMetaModel imageMetaModel = getImageMeta(imageId);
        if (imageMetaModel != null) {
            switch (type) {
                case W1024:
                    result = new SizeModel(imageMetaModel.getW1024_w(), imageMetaModel.getW1024_h());
                    break;
                case W512:
                    result = new SizeModel(imageMetaModel.getW512_w(), imageMetaModel.getW512_h());
                    break;
                case W256:
                    result = new SizeModel(imageMetaModel.getW256_w(), imageMetaModel.getW256_h());
                    break;
                case SW128:
                    result = new SizeModel(imageMetaModel.getSw128_w(), imageMetaModel.getSw128_h());
                    break;
            }
        }
        return result;
    }

    public static ImagesComposer getInstance() {
        if (instance == null) {
            instance = new ImagesComposer();
        }
        return instance;
    }

    /**
     * Never returns null: the first request for an article stores an empty list and returns it.
     * The returned list is the stored one, so adding to it changes the article's list. The who
     * argument is only logged.
     */
    public List<String> getImagesByArticleId(String aid, String who) {
        Logger.log("dgdg who=" + who);
        List<String> imgs;
        if (articleImagesComposed.get(aid) != null) {
            Logger.log("dgdg articleImagesComposed.get(aid) != null = " + aid);
            Logger.log("dgdg articleImagesComposed.get(aid) = " + TextUtils.join(",", articleImagesComposed.get(aid)));
            imgs = articleImagesComposed.get(aid);
        } else {
            imgs = new ArrayList<String>();
            articleImagesComposed.put(aid, imgs);
            Logger.log("dgdg articleImagesComposed.get(aid) == null");
        }
        return imgs;
    }

    /**
     * Returns the part of the article's list from the first occurrence of startImageId to the end.
     * For example, [a, b, c] with start b gives [b, c], and a missing start id gives an empty
     * list.
     */
    public List<String> getImagesByArticleIdFromStartImageId(String aid, String startImageId) {
        List<String> images = new ArrayList<>();
        boolean startIdIterated = false;
        for (String imageId : getImagesByArticleId(aid, "")) {
            if (imageId.equals(startImageId))
                startIdIterated = true;
            if (startIdIterated) {
                images.add(imageId);
            }
        }
        return images;
    }

    /**
     * Like getImagesByArticleId but for gifs: a stored list is created on first request, so the
     * result is never null.
     */
    public List<String> getGifsByArticleId(String aid) {
        List<String> gifs;
        if (articleGifsComposed.get(aid) != null) {
            gifs = articleGifsComposed.get(aid);
        } else {
            gifs = new ArrayList<String>();
            articleGifsComposed.put(aid, gifs);
        }

        return gifs;
    }

    /**
     * Clears the existing list in place so earlier holders see it empty. The gif list is left
     * alone.
     */
    public void clearImagesForArticle(String aid) {
        if (articleImagesComposed.get(aid) != null) {
            articleImagesComposed.get(aid).clear();
        } else {
            List<String> imgs = new ArrayList<String>();
            articleImagesComposed.put(aid, imgs);
        }
    }

    /**
     * Appends only ids not already present, so the list keeps first-insertion order without
     * duplicates. The indexOf check is a linear scan.
     */
    public void putImageForArticle(String aid, String imageId) {
        Logger.log("dgdg aid=" + aid);
        if (articleImagesComposed.get(aid) != null) {
            if (articleImagesComposed.get(aid).indexOf(imageId) == -1) {
                Logger.log("dgdg add1 imageId=" + imageId);
                articleImagesComposed.get(aid).add(imageId);
            }
        } else {
            List<String> imgs = new ArrayList<>();
            articleImagesComposed.put(aid, imgs);
            Logger.log("dgdg add2 imageId=" + imageId);
            articleImagesComposed.get(aid).add(imageId);
        }
    }

    /**
     * Adds the id to the image list first, so every gif also has a position among the article's
     * images.
     */
    public void putGifForArticle(String aid, String imageId) {
        putImageForArticle(aid, imageId);
        if (articleGifsComposed.get(aid) != null) {
            if (articleGifsComposed.get(aid).indexOf(imageId) == -1) {
                articleGifsComposed.get(aid).add(imageId);
            }
        } else {
            List<String> gifs = new ArrayList<String>();
            articleGifsComposed.put(aid, gifs);
            articleGifsComposed.get(aid).add(imageId);
        }
    }

    /**
     * Returns the zero-based index of imageId. When the id is absent the result is the list size,
     * so [a, b, c] asked for d gives 3. An unknown article gives 0, the same as the first
     * position.
     */
    public int getImagePositionForArticle(String aid, String imageId) {
        int result = 0;
        if (articleImagesComposed.get(aid) != null) {
            for (String imageIdIter : articleImagesComposed.get(aid)) {
                if (imageIdIter.equals(imageId))
                    return result;
                result++;
            }
            return result;
        } else {
            return result;
        }
    }

    public boolean isImageExistInArticle(String aid, String imageId) {
        return (articleImagesComposed.get(aid) != null) && (articleImagesComposed.get(aid).contains(imageId));
    }

    public boolean isGifExistInArticle(String aid, String imageId) {
        return (articleGifsComposed.get(aid) != null) && (articleGifsComposed.get(aid).contains(imageId));
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, List<String>> getArticleGifsComposed() {
        return articleGifsComposed;
    }

    /**
     * Clears both lists in place and does not create lists for an unknown article.
     */
    public void clearArticleImgs(String articleId) {
        if (articleGifsComposed.get(articleId) != null)
            articleGifsComposed.get(articleId).clear();
        if (articleImagesComposed.get(articleId) != null)
            articleImagesComposed.get(articleId).clear();
    }

    /**
     * Drops every list from both maps. Lists handed out earlier keep their contents but are no
     * longer reached through this class.
     */
    public void clearAll() {
        articleImagesComposed.clear();
        articleGifsComposed.clear();
    }

    /**
     * Fill order is main image, the image list, the single gif, then the gif list. Deduplication
     * keeps each id at its first position, so a gif already listed as an image keeps that earlier
     * slot.
     */
    public void populateImagesForArticle(String articleId) {
        ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");
        Logger.log("dgdg article=" + articleModel.get_id());
        // Clearing in place instead of replacing keeps lists already handed to callers up to date.
        clearArticleImgs(articleId);
        if (articleModel.getMainImage() != null && articleModel.getMainImage().length() > 0) {
            ImagesComposer.getInstance().putImageForArticle(articleModel.get_id(), articleModel.getMainImage());
        }
        for (String imageId : articleModel.get_images()) {
            ImagesComposer.getInstance().putImageForArticle(articleModel.get_id(), imageId);
        }

        if (articleModel.get_imageGif() != null && articleModel.get_imageGif().length() > 0) {
            Logger.log("cnm9 articleModel=" + articleModel.getTitle() + "get_imageGif() != null");
            ImagesComposer.getInstance().putImageForArticle(articleModel.get_id(), articleModel.get_imageGif());
            // The image list already holds this id from the line above, so only the gif list
            // changes here.
            ImagesComposer.getInstance().putGifForArticle(articleModel.get_id(), articleModel.get_imageGif());
        }

        for (String gifId : articleModel.get_imagesGif()) {
            ImagesComposer.getInstance().putImageForArticle(articleModel.get_id(), gifId);
            ImagesComposer.getInstance().putGifForArticle(articleModel.get_id(), gifId);
        }
    }

    /**
     * Gif membership picks the gif URL and "gif" extension, otherwise the big image URL and "png".
     * The file is copied into Pictures before the MediaStore row is written, and an IOException
     * from that step skips the insert.
     */
    public void saveToGallery(String articleId, String imageId, ContentResolver contentResolver) throws IOException {
        String extension = getExtension(articleId, imageId);
        Boolean imGif = isGifExistInArticle(articleId, imageId);
        ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");
        String url;
        if (!imGif) {
            url = ImageUrlsProvider.getBigImage(imageId);
        } else {
            url = ImageUrlsProvider.getGifImage(imageId);
        }

        File imageFileGallery;
        imageFileGallery = saveFileToPictures(extension, url, imageId);
        ImageLoader.getInstance().loadImageSync(url);
        // MIME type is "image/" plus the extension, and the bucket id is the hash code of the
        // saved file's absolute path. The "_data" column holds that path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, articleModel.getTitle());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.BUCKET_ID, imageFileGallery.getAbsolutePath().hashCode());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + extension);
        values.put(MediaStore.Images.Media.DESCRIPTION, articleModel.get_description());
        values.put("_data", imageFileGallery.getAbsolutePath());

        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Chooses the URL the same way as saveToGallery and returns the copied file without touching
     * the MediaStore.
     */
    public File saveFileToPictures(String articleId, String imageId) throws IOException {
        String extension = getExtension(articleId, imageId);
        Boolean imGif = isGifExistInArticle(articleId, imageId);
        String url;
        if (!imGif) {
            url = ImageUrlsProvider.getBigImage(imageId);
        } else {
            url = ImageUrlsProvider.getGifImage(imageId);
        }
        return saveFileToPictures(extension, url, imageId);
    }

    /**
     * Uses the loader's disk cache file when one exists. Otherwise it loads the bitmap, saves it
     * to the cache and looks up the file again. If loading fails or the copy fails, an
     * IOException is thrown instead of returning the gallery File.
     */
    private File saveFileToPictures(String extension, String url, String imageIdToWork) throws IOException {

        // A null result means the URL is not in the loader's disk cache yet.
        File imageFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        if (imageFile == null) {
            Logger.log("dwn7 not in cache ");
            // loadImageSync blocks the calling thread until the download and decode finish, and it
            // returns null when loading fails.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
            Logger.log("dwn7 save to cache bitmap=" + bitmap);
            if (bitmap != null)
                try {
                    Logger.log("dwn7 saved to cache ");
                    // A failed save is only printed. imageFile then stays null and the IOException
                    // below is thrown.
                    ImageLoader.getInstance().getDiskCache().save(url, bitmap);
                    imageFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
                    Logger.log("dwn7 imageFile=" + imageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Named from the image id and extension, so saving the same image again writes to the same
        // file. FileOutputStream replaces its contents.
        File imageFileGallery = new File(path, imageIdToWork + "." + extension);

        if (imageFile == null) {
            throw new IOException("image not loaded: " + url);
        }
        try {
            saveFileToPicturesHelper(imageFile, imageFileGallery);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return imageFileGallery;
    }

    /**
     * Both streams are closed whether or not the copy succeeds.
     */
    private void saveFileToPicturesHelper(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. Bytes are copied in
                // chunks of at most 1024.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Any id not in the article's gif list, including one from an unpopulated article, gets "png".
     */
    public String getExtension(String articleId, String imageId) {
        String extension = "png";
        Boolean imGif = isGifExistInArticle(articleId, imageId);
        if (imGif) {
            extension = "gif";
        }
        return extension;
    }

    /**
     * A null id returns null without touching the cache, because LruCache.get throws on a null
     * key.
     */
    @Nullable
    public Drawable getDrawableCacheImage(String imageId) {
        if (imageId != null) {
            return drawableLruCache.get(imageId);
        }
        return null;
    }

    /**
     * LruCache.put throws on a null key or drawable. Storing the 31st entry evicts the least
     * recently used one.
     */
    public void putDrawableCacheImage(String imageId, Drawable drawable) {
        drawableLruCache.put(imageId, drawable);
    }

    /**
     * Returns the live cache, which callers read and fill directly. It is separate from
     * drawableLruCache.
     */
    public LruCache<String, Drawable> getDrawableSourcesLruCache() {
        return drawableSourcesLruCache;
    }
}
