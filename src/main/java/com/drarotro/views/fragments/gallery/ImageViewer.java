/*
 * Shows one article image full screen, either as a still picture with pinch zoom or as an animated
 * gif. imageId and articleId must be set before the view is created, because onViewCreated asks
 * ImagesComposer whether the image is a gif, and init() takes its branch from that answer. Still
 * images load through Universal Image Loader and get a PhotoViewAttacher once the view reports the
 * image has changed. Gifs are read from the loader's disk cache or downloaded, then handed to
 * GifImageView as bytes. Both ids survive recreation through the instance state bundle.
 */
package com.drarotro.views.fragments.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.felipecsl.gifimageview.library.GifDataDownloader;
import com.felipecsl.gifimageview.library.GifImageView;
import com.drarotro.R;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.views.customs.MyFragmentActivity;
import com.drarotro.views.customs.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewer extends Fragment {

	private String imageId;
    private String articleId;
    RelativeLayout topImageViewerLayout;
    private MyFragmentActivity myFragmentActivity;

    /**
     * Decided again each time a view is created; false selects the still-image path.
     */
    private boolean imGif = false;
    private MyImageView articleImageViewerImage;
    private GifImageView gifImageView;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    static final String CUR_IMAGEID ="CUR_IMAGEID";
    static final String ARTICLE_ID ="ARTICLE_ID";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Log.i("MyNews", "lifecycle ImageViewer bug501 savedInstanceState"+ savedInstanceState.getString(CUR_IMAGEID));

            // Both ids are restored, so a recreated gif page still finds its gif.
            imageId = savedInstanceState
                    .getString(CUR_IMAGEID);
            articleId = savedInstanceState.getString(ARTICLE_ID);
        }
        }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.image_viewer, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        myFragmentActivity = (MyFragmentActivity) getActivity();

		articleImageViewerImage = (MyImageView) view.findViewById(R.id.articleImageViewerImage);
		topImageViewerLayout = (RelativeLayout) view.findViewById(R.id.topImageViewerLayout);

		gifImageView =  (GifImageView) view.findViewById(R.id.gifImageView);

        // Both views start hidden, and init() shows only the one matching imGif.
        gifImageView.setVisibility(View.GONE);
        articleImageViewerImage.setVisibility(View.GONE);

        // Must run before init(), which branches on it, and needs articleId and imageId already
        // set or restored.
        imGif =  ImagesComposer.getInstance().isGifExistInArticle(articleId,imageId);

        Log.i("MyNews", "lifecycle ImageViewer bug891 onViewCreated imGif="+imGif);

		init();
	}

	private void init() {
        if (!imGif) {

            final String imgUrl = ImageUrlsProvider.getBigImage(imageId);


            articleImageViewerImage.setVisibility(View.VISIBLE);

            // The zoom attacher is created only after MyImageView reports an image change, and a
            // new one replaces mAttacher on each later change; update() makes it pick up the
            // current drawable.
            articleImageViewerImage.setImageChangeListiner(new MyImageView.OnImageChangeListiner() {
                @Override
                public void imageChangedinView() {

                    Log.i("MyNews", "lifecycle ImageViewer bug501 StartLoading image finished");
                    mAttacher =new PhotoViewAttacher(articleImageViewerImage);
                    mAttacher.update();
                }
            });
            articleImageViewerImage.setImageId(imageId);
            ImageLoader.getInstance().displayImage(imgUrl, articleImageViewerImage);
        } else {

            final String imgUrl = ImageUrlsProvider.getGifImage(imageId);
            Log.i("MyNews", "lifecycle ImageViewer bug891 init() gif imgUrl="+imgUrl);

            // Stays true unless a cached file was read and handed to the gif view without an
            // exception, so a failed read falls through to the download.
            boolean needWebLoading = true;

            gifImageView.setVisibility(View.VISIBLE);

            // try the disk cache first, fall back to downloading the gif
            File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            if (file != null) {
                Log.i("MyNews", "lifecycle ImageViewer bug891 init() gif filee!!");
                // The whole cached file is read into one buffer sized from its length.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();

                    gifImageView.setBytes( bytes);
                    gifImageView.startAnimation();

                    needWebLoading = false;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The download result arrives in onPostExecute and goes straight to the gif view; it
            // is not written to the disk cache here.
            if (needWebLoading) {
                Log.i("MyNews", "lifecycle ImageViewer bug891 init() gif loadweb!!");

                new GifDataDownloader() {
                    @Override
                    protected void onPostExecute(final byte[] bytes) {
                        // A download that ends after the view is gone starts nothing.
                        if (getView() == null) return;
                        gifImageView.setBytes( bytes);
                        gifImageView.startAnimation();
                    }
                }.execute(imgUrl
                );
            }


        }
	}


    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two ids are saved; imGif is recomputed from them in onViewCreated.
        outState.putString(CUR_IMAGEID, imageId);
        outState.putString(ARTICLE_ID, articleId);
        super.onSaveInstanceState(outState);
    }
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

    @Override
	public void onStart() {
		super.onStart();
	}

    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public void onDestroyView() {
        // A pager may destroy only the view of a page it keeps; its gif stops with it and
        // init() starts it again with the new view.
        if (gifImageView != null) {
            gifImageView.stopAnimation();
        }
        super.onDestroyView();
    }

    /**
     * clear() is called only on final destruction, while onDestroyView only stops the animation,
     * so a page whose view is rebuilt keeps its gif view usable.
     */
    @Override
	public void onDestroy() {
        if (gifImageView != null) {
            gifImageView.stopAnimation();
            gifImageView.clear();
        }
		super.onDestroy();
        if (mAttacher != null) {
        }

	}

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Zoom attacher for the still image, set in the image-change callback; on the gif path it
     * stays null.
     */
    PhotoViewAttacher mAttacher;
}
