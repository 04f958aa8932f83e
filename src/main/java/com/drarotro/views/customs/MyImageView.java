package com.drarotro.views.customs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * ImageView that remembers which image id it shows (so a list row can skip reloading the same
 * image), fades a newly set image in unless told to skip that, tells a listener when its image
 * changes and, when the content size is known, keeps that aspect ratio while measuring.
 */
public class MyImageView extends ImageView {

    public interface OnImageChangeListiner {
        void imageChangedinView();
    }

    private String imageId = "";
    private boolean imagesMustBeOriginal;
    private boolean skipAnimation;
    private int contentWidth;
    private int contentHeight;
    private boolean haveMeta;
    private OnImageChangeListiner imageChangeListiner;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, boolean imagesMustBeOriginal) {
        super(context);
        this.imagesMustBeOriginal = imagesMustBeOriginal;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setSkipAnimation(boolean skipAnimation) {
        this.skipAnimation = skipAnimation;
    }

    public void setImageChangeListiner(OnImageChangeListiner imageChangeListiner) {
        this.imageChangeListiner = imageChangeListiner;
    }

    /**
     * Size of the content this view will show; with haveMeta the view's height follows the
     * content's aspect ratio at the measured width.
     */
    public void setDisplayedContentDimen(int width, int height, boolean haveMeta) {
        // A layout pass is requested so the new ratio applies straight away.
        this.contentWidth = width;
        this.contentHeight = height;
        this.haveMeta = haveMeta;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Original-size images keep the size from super. Otherwise the height follows the content
        // ratio: content of 1920x1080 at a 540 px width gives 540*1080/1920 = 303 px. Zero sizes
        // are skipped to avoid dividing by zero.
        if (haveMeta && !imagesMustBeOriginal && contentWidth > 0 && contentHeight > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * contentHeight / contentWidth);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable clears the image. It still notifies the listener but never fades in.
        imageChanged(drawable != null);
    }

    private void imageChanged(boolean haveImage) {
        // The fade runs on every non-null drawable, including when the same image is set again.
        if (haveImage && !skipAnimation) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(250);
            startAnimation(fadeIn);
        }
        if (imageChangeListiner != null) {
            imageChangeListiner.imageChangedinView();
        }
    }
}
