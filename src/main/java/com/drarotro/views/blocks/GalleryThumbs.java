/*
 * Builds a gallery of square, ripple-wrapped image thumbnails for one article, arranged in rows of
 * up to three, inside the holder inflated from gallery_thumb. setModel stores the ids, then calls
 * renderThumbs straight away, or after the first global layout if the parent still has zero width,
 * because each thumb's size comes from that width. renderThumbs reloads the article and its image
 * ids from the composers and rebuilds every row from scratch. It shows nothing when the article
 * has gif data. A tap waits 250 ms, caches the thumb's drawable, sets static fields on
 * ArticleYoutubeHelper and posts a ShowArticleEvent on the default EventBus.
 */
package com.drarotro.views.blocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.events.ShowArticleEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.customs.MyImageView;
import com.drarotro.views.customs.RippleDecoratorView;
import com.drarotro.views.fragments.article.ArticleYoutubeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GalleryThumbs extends LinearLayout {

    LinearLayout galleryThumbHolder;

    private String articleId;
    private ArticleModel articleModel;
    private LinkedList<String> articleTabIds;
    private String feedId;

    Context context;

    public GalleryThumbs(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Layout params
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(llParams);
        // Orientation
        setOrientation(LinearLayout.HORIZONTAL);

        // Runs in the constructor so galleryThumbHolder is bound before any render.
        initControls();

    }

    /**
     * Inflating with attachToRoot true makes the layout's children direct children of this view,
     * so findViewById below can reach the holder.
     */
    public void initControls() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gallery_thumb, this, true);

        // Managing views
        galleryThumbHolder = (LinearLayout) findViewById(R.id.galleryThumbHolder);
    }

    /**
     * @return the articleModel
     */
    public ArticleModel getArticleModel() {
        return articleModel;
    }

    /**
     * @param articleModel the articleModel to set
     */
    public void setArticleModel(ArticleModel articleModel) {
        this.articleModel = articleModel;
    }

    /**
     * @return the articleId
     */
    public String getArticleId() {
        return articleId;
    }

    /**
     * getParent() is null until the view is attached, so this must only be called once the view
     * sits under a View parent; otherwise reading the width fails.
     */
    public void setModel(String articleId, LinkedList<String> articleTabIds, String feedId) {
        this.articleId = articleId;
        this.articleTabIds = articleTabIds;
        this.feedId = feedId;

        View parent_v = (View) getParent();
        final int containerWidth = parent_v.getWidth();

        // Parent not measured yet: render once layout is done
        if (containerWidth == 0) {
            final ViewTreeObserver observer = this.getViewTreeObserver();
            // Each call made while the width is still 0 registers its own listener. That listener
            // removes itself after its first callback, so it renders exactly once.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {

                    renderThumbs();


                    // Before API 16 only the older removeGlobalOnLayoutListener name exists; the
                    // method is annotated NewApi for the other branch.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        GalleryThumbs.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        GalleryThumbs.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        } else {
            renderThumbs();
        }


    }

    @SuppressLint("NewApi")
    private void renderThumbs() {
        // Clearing first keeps repeated renders from stacking duplicate rows in the holder.
        clearOld();

        int radiusRipple = (int) Helper.pxFromDp(150, context);
        int paddingImg = (int) Helper.pxFromDp(3, context);

        // This replaces any model given through setArticleModel with the composer's copy for
        // articleId.
        articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");

        // The gallery is built only when both the single gif and the gif list are null or empty;
        // otherwise the holder stays empty after clearOld.
        if ((articleModel.get_imageGif() == null || articleModel.get_imageGif().length() <= 0)
            && (articleModel.get_imagesGif() == null || articleModel.get_imagesGif().size() <= 0)) {

            View parent_v = (View) getParent();
            // Read again here because, on the deferred path, the parent has been laid out by now.
            final int containerWidth = parent_v.getWidth();

            List<String> images = ImagesComposer.getInstance().getImagesByArticleId(articleId, "GalleryThumbs");

            List<List<String>> imagesRows = new ArrayList<List<String>>();

            int rowLabel = 0;
            int rowLabelCounter = 0;

            // Group the images (except the main one and duplicates) into rows of three
            List<String> galleryComposedImages = new ArrayList<String>();
            // rowLabel indexes the row being filled and rowLabelCounter cycles 0,1,2, starting a
            // new row whenever it is 0. For example, 7 distinct non-main images give rows of 3, 3
            // and 1.
            for(String image : images){

                // getMainImage() is dereferenced for every image, so a null main image would fail
                // here.
                if(articleModel.getMainImage().equals(image))
                    continue;

                if(galleryComposedImages.contains(image))
                    continue;

                if(rowLabelCounter==0){
                    List<String> row = new ArrayList<String>();
                    imagesRows.add(row);
                }
                imagesRows.get(rowLabel).add(image);
                galleryComposedImages.add(image);
                rowLabelCounter++;
                if(rowLabelCounter==3){
                    rowLabelCounter=0;
                    rowLabel++;
                }
            }

            // Avoid a single image on the last row by moving one from the previous row
            if(imagesRows.size()>1){
                if(imagesRows.get(imagesRows.size()-1).size()==1){
                    List<String> imgsSwapRowPrev = imagesRows.get(imagesRows.size()-2);
                    List<String> imgsSwapLast = imagesRows.get(imagesRows.size()-1);

                    String swapImageId = imgsSwapRowPrev.get(imgsSwapRowPrev.size()-1);
                    imgsSwapRowPrev.remove(imgsSwapRowPrev.size()-1);

                    imgsSwapLast.add(swapImageId);

                }
            }

            // Each row gets its own horizontal LinearLayout, added to the holder in row order.
            for(List<String> imagesRowComposed : imagesRows){

                int rowSize = imagesRowComposed.size();

                final LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                ll.setLayoutParams(llParams);

                galleryThumbHolder.addView(ll);

                for(final String imageComposed : imagesRowComposed){

                    // Integer division: with a width of 1080, rows of 3 get 360 px squares and
                    // rows of 2 get 540 px. For 1000 px and 3 images, 1 px is left over.
                    final int imgWidth = containerWidth / rowSize;

                    RippleDecoratorView rippleDecoratorView = new RippleDecoratorView(context);
                    RelativeLayout.LayoutParams llParamsList = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    llParamsList.height = imgWidth;
                    llParamsList.width = imgWidth;
                    rippleDecoratorView.setLayoutParams(llParamsList);
                    // 3 dp of padding on every side separates neighbouring thumbs inside each
                    // square.
                    rippleDecoratorView.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);

                    rippleDecoratorView.setRippleColor(Color.WHITE);
                    rippleDecoratorView.setRippleStyle(RippleDecoratorView.Styles.FILL);
                    rippleDecoratorView.setRippleMaxAlpha(1f);
                    rippleDecoratorView.setRippleCentered(false);
                    rippleDecoratorView.setRipplePadding(0);
                    rippleDecoratorView.setRippleRadius(radiusRipple);
                    rippleDecoratorView.setRippleAnimationTrigger(RippleDecoratorView.Triggers.onTap);
                    rippleDecoratorView.setRippleAnimationDuration(250);
                    rippleDecoratorView.setRippleAnimationFrames(60);
                    rippleDecoratorView.setRippleAnimationPeakFrame(30);
                    rippleDecoratorView.setHighlightAnimation(true);
                    rippleDecoratorView.setHighlighColor(Color.WHITE);
                    rippleDecoratorView.setHighlightMaxAlpha(1f);
                    rippleDecoratorView.setHighlightAnimationPeakFrame(60);

                    final boolean imagesMustBeOriginal = false;
                    final MyImageView myImageView = new MyImageView(context, imagesMustBeOriginal);

                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lParams.height = imgWidth;
                    lParams.width = imgWidth;

                    myImageView.setBackgroundColor(0xFF);
                    myImageView.setLayoutParams(lParams);



                    myImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    final int sdk = android.os.Build.VERSION.SDK_INT;
                    // setBackground only exists from API 16, so older devices use
                    // setBackgroundDrawable with the same drawable.
                    if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        myImageView.setBackgroundDrawable(  getResources().getDrawable(R.drawable.dotter) );
                    } else {
                        myImageView.setBackground(  getResources().getDrawable(R.drawable.dotter) );
                    }

                    myImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // Delay so the ripple animation can play before opening the article
                            final Handler handler = new Handler();
                            // The 250 ms delay equals the ripple animation duration set above, so
                            // the ripple can play before the article opens.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(GalleryThumbs.this!=null){

                                        if(myImageView!=null){
                                            if(myImageView.getDrawable()!=null){
                                                // The drawable is cached under the thumb's image id
                                                // only once the loader has set one.
                                                ImagesComposer.getInstance().putDrawableCacheImage( myImageView.getImageId(),
                                                    myImageView.getDrawable());
                                            }
                                        }

                                        // forceGallery is set to true and the tapped image id is
                                        // passed along with the article, feed and tab ids.
                                        ShowArticleEvent showArticleEvent = new ShowArticleEvent();
                                        showArticleEvent.setArticleId(articleModel.get_id());
                                        showArticleEvent.setFeedId(feedId);
                                        showArticleEvent.setImageId(imageComposed);
                                        showArticleEvent.setTabIds(articleTabIds);
                                        showArticleEvent.setForceGallery(true);

                                        // These static fields are written before the event is
                                        // posted, so they are already set when subscribers run.
                                        ArticleYoutubeHelper.askedFromFeed = true;
                                        ArticleYoutubeHelper.articleId = articleModel.get_id();

                                        EventBus.getDefault().post(showArticleEvent);
                                    }

                                }
                            }, 250);

                        }
                    });

                    rippleDecoratorView.addView(myImageView);

                    ll.addView(rippleDecoratorView);

                    // The id is set before loading so the click handler's getImageId() returns the
                    // same image that is displayed.
                    myImageView.setImageId(imageComposed);

                    // Universal Image Loader fetches the big-image URL for this id asynchronously
                    // into the view.
                    ImageLoader.getInstance().displayImage(ImageUrlsProvider.getBigImage(imageComposed), myImageView);
                }
            }




        }
    }

    /**
     * Also called at the start of every render; the null check covers a holder that findViewById
     * did not find.
     */
    public void clearOld(){
        if(galleryThumbHolder!=null){
            galleryThumbHolder.removeAllViews();
        }
    }

}
