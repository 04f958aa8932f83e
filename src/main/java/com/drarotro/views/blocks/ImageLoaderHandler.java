/*
 * Overlays a loading indicator on an image: a progress runner inside a holder, a blinking view
 * and, after a failure, a reload button. Callers drive it through onLoadingStarted,
 * onProgressUpdate, onLoadingComplete or renderComplete, onLoadingFailed and prepareForDisplay,
 * each of which toggles these views. Progress is drawn by setting the runner's width to a fraction
 * of the holder's width. The error button is created on demand and removed when loading starts,
 * completes or is prepared again. Tapping it leaves offline mode and calls reloadImage on the
 * HaveImage given through setHaveImage, so that setter must be called before a failure can be
 * retried.
 */
package com.drarotro.views.blocks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.HaveImage;
import com.drarotro.common.Helper;
import com.drarotro.common.SettingsProvider;
import com.drarotro.models.ImageMetaModel;

/**
 * Component handling Universal Image loading
 * 
 */
public class ImageLoaderHandler extends RelativeLayout {

    LayoutInflater mInflater;
    private RelativeLayout imgProgressHolder;
    private RelativeLayout imgProgressRunner;
    private ImageButton imageButtonError;
    private RelativeLayout imgProgressBlinker;
    /**
     * Target of the reload button; stays null until setHaveImage is called.
     */
    private HaveImage haveImage;
    private ImageMetaModel.Type type;
    private Context context;

    public void onLoadingStarted() {
        hideError();
        imgProgressHolder.setVisibility(View.VISIBLE);
        imgProgressBlinker.setVisibility(View.VISIBLE);
        // Resets the runner so a new load starts from an empty bar.
        setProgressWidth(0);
    }

    public void onLoadingFailed() {
        displayError();
        imgProgressHolder.setVisibility(View.GONE);
        imgProgressBlinker.setVisibility(View.GONE);
        setProgressWidth(0);

    }

    public void onLoadingComplete() {
        renderComplete();
    }

    /**
     * Cancellation leaves every view as it currently is.
     */
    public void onLoadingCancelled() {

    }

    public void onProgressUpdate(int current, int total) {
        imgProgressHolder.setVisibility(View.VISIBLE);
        int width = imgProgressHolder.getWidth();
        // Computed in float and truncated; for example a holder 300 px wide with current 50 and
        // total 200 gives a runner width of 75. Before the holder has been laid out, getWidth
        // returns 0 and the runner stays empty.
        int runnerWidth = (int) (((float) width * current) / (float) total);
        setProgressWidth(runnerWidth);
    }

    public ImageLoaderHandler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ImageLoaderHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ImageLoaderHandler(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view adds the inflated children directly here, which the findViewById
        // calls below rely on.
        inflater.inflate(R.layout.image_loader_handler, this, true);

        imgProgressRunner = (RelativeLayout) findViewById(R.id.universalImageProgressRunner);
        imgProgressHolder = (RelativeLayout) findViewById(R.id.universalImageProgressHolder);
        imgProgressBlinker = (RelativeLayout) findViewById(R.id.universalImageProgressBlinker);

        Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.image_loader_blinker);
        // The blink animation is started once here; later methods only show or hide the blinker.
        imgProgressBlinker.startAnimation(myFadeInAnimation);
    }

    public void renderComplete() {
        hideError();

        int width = imgProgressHolder.getWidth();
        // Fills the runner to the holder's full width before hiding both indicator views.
        setProgressWidth(width);
        imgProgressHolder.setVisibility(View.GONE);
        imgProgressBlinker.setVisibility(View.GONE);
    }

    public void prepareForDisplay() {
        setProgressWidth(0);
        imgProgressHolder.setVisibility(View.VISIBLE);

        // In offline mode the holder is shown but the blinker is hidden.
        if (SettingsProvider.getInstance().isOffLineMode()) {
            imgProgressBlinker.setVisibility(View.GONE);
        } else {
            imgProgressBlinker.setVisibility(View.VISIBLE);
        }

        hideError();
    }

    private void hideError() {
        if (imageButtonError != null) {
            removeView(imageButtonError);
            imageButtonError = null;
        }
    }

    @SuppressLint("NewApi")
    private void displayError() {

        // Removes any earlier button first, so at most one error button is attached at a time.
        if (imageButtonError != null) {
            removeView(imageButtonError);
            imageButtonError = null;
        }

        imageButtonError = new ImageButton(context);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable; the
        // lint annotation covers the newer call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            imageButtonError.setBackground(getResources().getDrawable(R.drawable.reload_img_butt));
        } else {
            imageButtonError.setBackgroundDrawable(getResources().getDrawable(R.drawable.reload_img_butt));
        }

        // A 50 dp square button centred over the image.
        LayoutParams lprms = new LayoutParams((int) Helper.pxFromDp(50, context), (int) Helper.pxFromDp(50, context));
        lprms.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        imageButtonError.setLayoutParams(lprms);
        addView(imageButtonError);

        // bind button here
        imageButtonError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline mode is switched off before reloading, so the reload is not treated as
                // offline.
                SettingsProvider.getInstance().setOffLineMode(false, true);

                removeView(imageButtonError);
                haveImage.reloadImage();
            }
        });

    }

    private void setProgressWidth(int width) {
        // The cast requires the runner to sit in a RelativeLayout, as the inflated layout
        // provides.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgProgressRunner.getLayoutParams();
        layoutParams.width = width;
        imgProgressRunner.setLayoutParams(layoutParams);
    }


    // setters getters

    public void setHaveImage(HaveImage haveImage) {
        this.haveImage = haveImage;
    }
}
