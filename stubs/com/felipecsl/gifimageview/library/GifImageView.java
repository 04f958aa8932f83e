// Stand-in for com.felipecsl.gifimageview.library.GifImageView (the "gifimageview" library, which
// no registry serves). It decodes no GIF frames of its own: setBytes shows the GIF's first frame
// (decoded by BitmapFactory) as a still image, so startAnimation and stopAnimation have nothing to
// run or stop.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called off the main thread (GifLoader does): the frame is then shown from the main
     * thread.
     */
    public void setBytes(byte[] bytes) {
        final Bitmap frame = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setImageBitmap(frame);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(frame);
                }
            });
        }
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }

    public void clear() {
        setImageDrawable(null);
    }
}
