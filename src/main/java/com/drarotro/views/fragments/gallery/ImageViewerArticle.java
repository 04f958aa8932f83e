/*
 * Shows one article image full-screen, with its title, description, position counter and share,
 * save, back and "more" buttons. onCreate restores the article, feed and image ids and the pager
 * position, and registers on EventBus. onViewCreated shows a cached drawable if one exists, then
 * runs doInitialize either at once or after a 400 ms delay with a fade. doInitialize adds the
 * detail layout, wires the buttons, picks a GIF or big-image URL, fills the labels and starts
 * loadImage. loadImage reports each load stage to ImageLoaderHandler, which gets this fragment as
 * its HaveImage and can call reloadImage; onDestroy unregisters and releases what the load
 * created.
 */
package com.drarotro.views.fragments.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.GA;
import com.drarotro.common.HaveImage;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.composers.SharerComposer;
import com.drarotro.events.ArticleTabsAnimationDoneEvent;
import com.drarotro.events.NeedLateImageViewerRendererEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.ShowTextArticleEvent;
import com.drarotro.models.FeedModel;
import com.drarotro.views.blocks.FeedSource;
import com.drarotro.views.blocks.ImageLoaderHandler;
import com.drarotro.views.blocks.MyActionBar;
import com.drarotro.views.blocks.SocialBlock;
import com.drarotro.views.customs.MyFragmentActivity;
import com.drarotro.views.customs.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerArticle extends Fragment implements HaveImage {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate, so the ids and pager position
     * survive recreation; both methods must use the same keys.
     */
    static final String CUR_IMAGEID = "CUR_IMAGEID";
    static final String ARTICLE_ID = "articleId";
    static final String FEED_ID = "feedId";
    static final String TOTAL_IMAGES = "totalImages";
    static final String CUR_IMAGE_POS = "curImagePos";

    MyActionBar myActionBar;

    private MyFragmentActivity myFragmentActivity;

    private MyImageView articleImageViewerImage;

    ImageView article_image_dumb;

    TextView imageTabsTitle, imageTabsDescription, imageTabsCount;

    RelativeLayout imageTabsExtra;

    ImageButton imageTabsMoreButton, imageTabsShareButton, imageTabsBackButt, imageDownButton;

    FeedSource imageTabsFeedSource;

    private String feedId, imageId, articleId;

    /**
     * When true on a fresh instance, onViewCreated waits 400 ms and fades the detail UI in instead
     * of building it at once; the two onEvent handlers only log this flag.
     */
    boolean needLateJsonRender = false;

    boolean inited = false;

    /**
     * Cancelled and cleared in onDestroy whenever it has been set.
     */
    AsyncTask<Void, Void, Void> loaderAsync = null;

    /**
     * Built from the disk-cached file when a GIF load completes, and kept so onDestroy can stop
     * and recycle it.
     */
    GifDrawable gifDrawable;

    SocialBlock socialBlock;

    /**
     * curImagePos is zero-based; setPagerLabel shows it plus one over totalImages, so position 2
     * of 5 reads "3/5".
     */
    private int totalImages, curImagePos;

    /**
     * Set in doInitialize from ImagesComposer; it picks the GIF or big-image URL, and it decides
     * whether onLoadingComplete swaps in an animated drawable and which extension
     * saveFileToPictures2 uses.
     */
    private boolean imGif = false;

    /**
     * The URL last picked by doInitialize; loadImage and reloadImage always load from this value.
     */
    private String url;

    RelativeLayout topImageViewerLayoutDump;

    private ImageButton imageButtonError;

    /**
     * Recreated after every completed load, so pinch-zoom is bound to the drawable that is finally
     * shown.
     */
    PhotoViewAttacher mAttacher;

    private ImageLoaderHandler articleImageHandler;

    /**
     * Cleared when the delayed initialization runs, so a later onViewCreated on the same instance
     * initializes at once, with no delay and no fade.
     */
    boolean newBorn = true;

    /**
     * Drawable that ImagesComposer already holds for imageId, shown at once so the screen is not
     * empty while the full load runs.
     */
    Drawable oldDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("lifecycle naofpq");

        if (savedInstanceState != null) {
            Logger.log("lifecycle saved not null");
            imageId = savedInstanceState.getString(CUR_IMAGEID);
            articleId = savedInstanceState.getString(ARTICLE_ID);
            feedId = savedInstanceState.getString(FEED_ID);
            totalImages = savedInstanceState.getInt(TOTAL_IMAGES);
            curImagePos = savedInstanceState.getInt(CUR_IMAGE_POS);
        }

        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("nmoal");

        // Only the outer frame is inflated here; the controls are added later by doInitialize into
        // topImageViewerLayoutDump.
        View view = inflater.inflate(R.layout.image_viewer_article_2, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Logger.log("nmoal");
        articleImageHandler = (ImageLoaderHandler) getView().findViewById(R.id.articleImageHandler);
        topImageViewerLayoutDump = (RelativeLayout) getView().findViewById(R.id.topImageViewerLayoutDump);
        articleImageViewerImage = (MyImageView) getView().findViewById(R.id.articleImageViewerImage);

        oldDrawable = ImagesComposer.getInstance().getDrawableCacheImage(imageId);
        // A cached drawable puts the handler straight into its completed state and links it to
        // this fragment, so it shows the image rather than a loading state.
        if (oldDrawable != null) {
            articleImageHandler.renderComplete();
            articleImageHandler.setHaveImage(this);
            articleImageViewerImage.setImageDrawable(oldDrawable);
        }

        Logger.log("naofpq needLateJsonRender");

        // The delayed path fades the controls in after 400 ms; the runnable checks the activity
        // and view again because either can be gone by the time it runs.
        if (newBorn && needLateJsonRender) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (ImageViewerArticle.this != null && getActivity() != null && getView() != null) {

                        Logger.log("naofpq its time");
                        newBorn = false;
                        doInitialize(true);
                    }
                }
            }, 400);

        } else {
            doInitialize(false);
        }

    }

    /**
     * Both event handlers only log the late-render flag; nothing else in this class reacts to
     * these events.
     */
    public void onEvent(ArticleTabsAnimationDoneEvent articleTabsAnimationDoneEvent) {
        Logger.log("naofpq articleTabsAnimationDoneEvent needLateJsonRender=" + needLateJsonRender);

    }

    public void onEvent(NeedLateImageViewerRendererEvent needLateImageViewerRendererEvent) {
        Logger.log("naofpq needLateImageViewerRendererEvent needLateJsonRender=" + needLateJsonRender);
    }

    /**
     * Each call appends another copy of the detail layout to topImageViewerLayoutDump, so it
     * should run once per view; the later findViewById calls then search the whole fragment view,
     * which includes that added layout.
     */
    public void doInitialize(boolean needFade) {
        Logger.log("naofpq inited=" + inited);
        Logger.log("nmoal needFade=" + needFade);
        View detailView = getActivity().getLayoutInflater().inflate(R.layout.image_viewer_article, null, false);
        topImageViewerLayoutDump.addView(detailView);

        // The fade is applied only on the delayed path; the immediate path shows the controls
        // without animation.
        if (needFade) {
            Logger.log("nmoal ANIM");
            final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.show_fade);
            detailView.setAnimation(anim);
            anim.start();
        }

        View view = getView();

        // The host activity must be a MyFragmentActivity, otherwise this cast throws
        // ClassCastException.
        myFragmentActivity = (MyFragmentActivity) getActivity();

        articleImageViewerImage = (MyImageView) view.findViewById(R.id.articleImageViewerImage);
        socialBlock = (SocialBlock) view.findViewById(R.id.socialBlockImage);

        imageTabsShareButton = (ImageButton) view.findViewById(R.id.imageViewerArticleShareButton);
        imageTabsBackButt = (ImageButton) view.findViewById(R.id.imageViewerArticleBackButt);
        imageDownButton = (ImageButton) view.findViewById(R.id.imageViewerArticleDownButton);

        imageTabsTitle = (TextView) view.findViewById(R.id.imageViewerArticleTitle);
        imageTabsCount = (TextView) view.findViewById(R.id.imageViewerArticleCount);

        imageTabsExtra = (RelativeLayout) view.findViewById(R.id.imageViewerArticleExtra);
        imageTabsFeedSource = (FeedSource) view.findViewById(R.id.imageViewerArticleFeedSource);
        imageTabsMoreButton = (ImageButton) view.findViewById(R.id.imageViewerArticleMoreButton);
        imageTabsDescription = (TextView) view.findViewById(R.id.imageViewerArticleDescription);

        socialBlock.setModel(articleId, imageId, null, feedId, false);

        // Opening the text article is left to whichever EventBus subscriber handles
        // ShowTextArticleEvent; this fragment only passes the two ids.
        imageTabsMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTextArticleEvent showTextArticleEvent = new ShowTextArticleEvent();
                showTextArticleEvent.setArticleId(articleId);
                showTextArticleEvent.setFeedId(feedId);
                EventBus.getDefault().post(showTextArticleEvent);
            }
        });

        // Going back is also delegated through EventBus, with flags asking for a pre-check and a
        // slide-left transition.
        imageTabsBackButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopBackState popBackState = new PopBackState();
                popBackState.setNeedPreCheck(true);
                popBackState.setNeedSlideLeft(true);
                EventBus.getDefault().post(popBackState);
            }
        });

        imageDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from analytics or saveToGallery is swallowed, so the confirmation
                // toast appears only when saving returned normally and a failure shows nothing.
                try {
                    GA.getInstance().sendEvent(GA.UI_ACTIONS, "Images save button clicked", "", 0L);
                    ImagesComposer.getInstance()
                            .saveToGallery(articleId, imageId, getActivity().getContentResolver());
                    Toast toast = Toast.makeText(getActivity(), "Image was saved to your Pictures directory, and can be viewed via Gallery app", Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                }
            }
        });

        imageTabsShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("dwn7 imageIdToWork=" + imageId);
                // Sharing needs an image id; with none the user gets an error toast instead.
                if (imageId != null) {
                    SharerComposer.getInstance()
                            .shareImage(articleId, imageId, getActivity());
                } else {
                    Toast toast = Toast.makeText(getActivity(), "Smth wrong with share image", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        imGif = ImagesComposer.getInstance().isGifExistInArticle(articleId, imageId);

        // initLabels reads the article and feed data and fills the labels before the image load starts.
        initLabels();
        // Both branches load the same way; only the URL chosen for imageId differs.
        if (imGif) {
            url = ImageUrlsProvider.getGifImage(imageId);
            loadImage();
        } else {
            url = ImageUrlsProvider.getBigImage(imageId);
            loadImage();
        }
    }

    private void loadImage() {

        Logger.log("deop");
        // An image already in the disk cache is shown without the view's appearance animation;
        // uncached images animate in when they arrive.
        if (DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null) {
            articleImageViewerImage.setSkipAnimation(true);
        } else {
            articleImageViewerImage.setSkipAnimation(false);
        }

        articleImageHandler.prepareForDisplay();
        // The handler is reset and given this fragment as its HaveImage before each load, so its
        // reloadImage call reaches this fragment again.
        articleImageHandler.setHaveImage(ImageViewerArticle.this);

        // Each loader callback passes its stage to the handler; progress arrives as current and
        // total byte counts.
        ImageLoader.getInstance().displayImage(url, articleImageViewerImage, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                articleImageHandler.onLoadingStarted();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                articleImageHandler.onLoadingFailed();
            }

            @Override
            public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
                articleImageHandler.onLoadingComplete();
                // ImageLoader hands over a static bitmap, so for a GIF the raw file is reopened
                // from the disk cache as a GifDrawable; it replaces the bitmap only when it has
                // more than one frame, and on any error the bitmap stays.
                if (imGif) {
                    File f = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    if (f != null) {
                        try {
                            gifDrawable = new GifDrawable(f);
                            if (gifDrawable != null && gifDrawable.getNumberOfFrames() > 1) {

                                articleImageViewerImage.setImageDrawable(gifDrawable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The attacher is made after the final drawable is set, so update() measures that
                // drawable; the view id and skip flag are set for later redraws of the same image.
                mAttacher = new PhotoViewAttacher(articleImageViewerImage);
                mAttacher.update();
                articleImageViewerImage.setImageId(imageId);
                articleImageViewerImage.setSkipAnimation(true);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                articleImageHandler.onLoadingCancelled();
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                articleImageHandler.onProgressUpdate(current, total);
            }
        });

    }

    /**
     * Loads the image and writes it as PNG data into the public Pictures directory.
     */
    private File saveFileToPictures2(String imageIdToWork) {
        Bitmap bt;
        String ext = ".png";
        if (!imGif) {
            bt = ImageLoader.getInstance().loadImageSync(ImageUrlsProvider.getBigImage(imageIdToWork));
        } else {
            bt = ImageLoader.getInstance().loadImageSync(ImageUrlsProvider.getGifImage(imageIdToWork));
            ext = ".gif";
        }

        File path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(path, imageIdToWork + ext);
        try {
            FileOutputStream fileOutPutStream = new FileOutputStream(imageFile);
            bt.compress(Bitmap.CompressFormat.PNG, 95, fileOutPutStream);
            fileOutPutStream.flush();
            fileOutPutStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * The title and description come from the article record; the "Image loaded" analytics event
     * is sent only when feedId is in the feeds list.
     */
    private void initLabels() {

        imageTabsFeedSource.setArticleId(articleId);
        String titleImage = ArticlesComposer.getInstance().getArticle(articleId, "lala").getTitle();
        String descriptionImage = ArticlesComposer.getInstance().getArticle(articleId, "lala").get_description();

        FeedModel tmpFeed = FeedComposer.getInstance().getFeedsList().get(feedId);
        if (tmpFeed != null) {
            GA.getInstance().sendEvent(GA.UI_ACTIONS, "Image loaded", tmpFeed.getName(), 0L);
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Feed_name", tmpFeed.getName());

        }
        // Labels are filled before loadImage starts, so the text is visible while the image is
        // still loading.
        imageTabsTitle.setText(titleImage);
        imageTabsDescription.setText(descriptionImage);
        imageTabsShareButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        setPagerLabel();
        Logger.log("cnm9 imGif=" + imGif + " imageId=" + imageId);
    }

    private void setPagerLabel() {
        imageTabsCount.setText((curImagePos + 1) + "/" + totalImages);

    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        // Writes the same five values that onCreate reads back, under the same keys.
        toSave.putString(CUR_IMAGEID, imageId);
        toSave.putString(ARTICLE_ID, articleId);
        toSave.putString(FEED_ID, feedId);
        toSave.putInt(TOTAL_IMAGES, totalImages);
        toSave.putInt(CUR_IMAGE_POS, curImagePos);
        super.onSaveInstanceState(toSave);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.log("lifecycle naofpq");
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        Logger.log("lifecycle naofpq");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.log("lifecycle naofpq");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.log("lifecycle naofpq");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.log("lifecycle naofpq");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the bus holds no
        // reference to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        Logger.log("lifecycle naofpq");
        if (loaderAsync != null) {
            loaderAsync.cancel(true);
            loaderAsync = null;
        }
        if (articleImageViewerImage != null) {

            // Cancelling the pending display stops the loader from later calling the listener
            // against a destroyed view.
            ImageLoader.getInstance().cancelDisplayTask(articleImageViewerImage);
            articleImageViewerImage = null;
        }

        if (imageTabsFeedSource != null) {
            imageTabsFeedSource.clearAll();
            imageTabsFeedSource = null;
        }

        if (gifDrawable != null) {
            // The GIF is stopped and then recycled to free its frame memory; the order matters
            // because a recycled drawable can no longer be drawn.
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }
        if (mAttacher != null) {
            mAttacher = null;
        }
        // socialBlock is cleared but, unlike the other views, keeps its reference.
        if (socialBlock != null) {
            socialBlock.clearAll();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getTotalImages() {
        return totalImages;
    }

    public void setTotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public int getCurImagePos() {
        return curImagePos;
    }

    public void setCurImagePos(int curImagePos) {
        this.curImagePos = curImagePos;
    }

    public boolean isNeedLateJsonRender() {
        return needLateJsonRender;
    }

    public void setNeedLateJsonRender(boolean needLateJsonRender) {
        this.needLateJsonRender = needLateJsonRender;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void reloadImage() {
        loadImage();
    }
}
