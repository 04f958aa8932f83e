/*
 * Wraps a PromoBanner as an interstitial ad. load() gathers the banner's image URLs and, when a
 * video source resolves, its video URL, then starts an ImageLoader and a VideoLoader. Each
 * loader's callback copies its result into the banner (bitmaps read from the shared BitmapCache,
 * or the downloaded video path) and clears its own in-progress flag. The listener's onLoad is
 * raised by whichever callback finishes last, or at once when there is nothing to fetch. The other
 * methods pass impressions, clicks and video events to StatsTracker, and pass click,
 * video-completion and dismiss notices to the listener, so the listener should be set before
 * load() to catch a synchronous onLoad.
 */
package ru.pelraro.android.mytarget.core.facades;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.models.StatPoint;
import ru.pelraro.android.mytarget.core.models.StatsTracker;
import ru.pelraro.android.mytarget.core.models.banners.BannerAction;
import ru.pelraro.android.mytarget.core.models.banners.PromoBanner;
import ru.pelraro.android.mytarget.core.models.banners.VideoPromo;
import ru.pelraro.android.mytarget.core.net.ImageLoader;
import ru.pelraro.android.mytarget.core.net.ImageLoader.ImageLoadListener;
import ru.pelraro.android.mytarget.core.net.VideoLoader;
import ru.pelraro.android.mytarget.core.net.VideoLoader.VideoLoadListener;
import ru.pelraro.android.mytarget.core.utils.BitmapCache;
import ru.pelraro.android.mytarget.core.utils.BitmapCacheHolder;
import ru.pelraro.android.mytarget.core.utils.ImageUrlResolver;
import ru.pelraro.android.mytarget.nativeads.models.ImageData;

public final class InterstitialPromoAd implements PromoAd
{
	private PromoAdListener	listener;

	private PromoBanner		banner;
	private StatsTracker	statsTracker;
	/**
	 * True from load() until the image callback finishes; the video callback reads it to decide
	 * whether it is the last to finish.
	 */
	private boolean			imagesLoading;
	/**
	 * True from load() until the video callback finishes; the image callback reads it the same
	 * way.
	 */
	private boolean			videoLoading;
	private ImageLoader		imageLoader;
	private VideoLoader		videoLoader;

	private Context			context;

	/**
	 * Sets a bitmap only on holders whose URL is in the delivered list, taking it from the shared
	 * cache under that URL; the other holders keep their current bitmap.
	 */
	private ImageLoadListener	imageLoadListener	= new ImageLoadListener()
													{

														@Override
														public final void onImagesLoaded(final List<String> urls)
														{
															// The icon and main image holders are used without a
															// null check, so the banner must supply both; the
															// video preview, promo, play and close holders are
															// optional and are checked first.
															final String iconUrl  = banner.getIcon().getUrl();
															final String imgUrl   = banner.getImage().getUrl();

															final BitmapCache<String, Bitmap> bitmaps = BitmapCacheHolder.getCache();

															if (iconUrl != null && urls.contains(iconUrl))
															{
																banner.getIcon().setBitmap(bitmaps.get(iconUrl));
															}
															if (imgUrl != null && urls.contains(imgUrl))
															{
																banner.getImage().setBitmap(bitmaps.get(imgUrl));
															}
															final VideoPromo video = banner.getVideoPromo();
															if (video != null)
															{
																final ImageData videoImg = video.getPreviewImage();
																if (videoImg != null)
																{
																	final String url = videoImg.getUrl();
																	if ((url != null) && urls.contains(url))
																	{
																		banner.getVideoPromo().getPreviewImage().setBitmap(bitmaps.get(url));
																	}
																}
															}
															if (banner.getPromoImage() != null)
															{
																final ImageData promoImg = banner.getPromoImage();
																String url = promoImg.getUrl();
																if ((url != null) && urls.contains(url))
																{
																	banner.getPromoImage().setBitmap(bitmaps.get(url));
																}
															}
															if (banner.getPlayImage() != null)
															{
																final ImageData playImg = banner.getPlayImage();
																String url = playImg.getUrl();
																if ((url != null) && urls.contains(url))
																{
																	banner.getPlayImage().setBitmap(bitmaps.get(url));
																}
															}
															if (banner.getCloseImage() != null)
															{
																final ImageData closeImg = banner.getCloseImage();
																String url = closeImg.getUrl();
																if ((url != null) && urls.contains(url))
																{
																	banner.getCloseImage().setBitmap(bitmaps.get(url));
																}
															}
															// If the video is already done, this callback is the
															// last one and reports onLoad. Otherwise the flag is
															// cleared so that the pending video callback reports
															// instead.
															if (!videoLoading)
															{
																if (listener != null)
																{
																	listener.onLoad(InterstitialPromoAd.this);
																}
															}
															imagesLoading = false;
														}
													};

	/**
	 * The banner's video path is set only when the path is non-empty; VideoLoader reports an empty
	 * string below API 14, and in that case the banner's existing path stays unchanged.
	 */
	private VideoLoadListener	videoLoadListener	= new VideoLoadListener()
													{
														@Override
														public void onVideoLoaded(final String videoPath)
														{
															if (!TextUtils.isEmpty(videoPath))
															{
																banner.setVideoPath(videoPath);
															}
															// This mirrors the image callback: onLoad is
															// reported only when images are done, and clearing
															// videoLoading lets a later image callback report it.
															if (!imagesLoading)
															{
																if (listener != null)
																{
																	listener.onLoad(InterstitialPromoAd.this);
																}
															}
															videoLoading = false;
														}
													};

	public InterstitialPromoAd(final PromoBanner banner, final StatsTracker statsTracker, final Context context)
	{
		this.banner = banner;
		this.statsTracker = statsTracker;
		this.context = context;
		Tracer.i("InterstitialPromoAd created. Version: 4.0.15");
	}

	/**
	 * Reports ready whether or not load() has run or finished.
	 */
	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public void setListener(final PromoAdListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Records the impression only when a tracker was passed to the constructor, although the call
	 * goes to the static StatsTracker method with the banner and stored context.
	 */
	public void trackImpression()
	{
		if (statsTracker != null)
		{
			StatsTracker.trackShow(banner, context);
		}
	}

	/**
	 * The click is tracked before the listener is told, so onClick runs after the tracking call
	 * returns.
	 */
	public void handleClick()
	{
		if (statsTracker != null)
		{
			StatsTracker.trackClick(banner, context);
		}
		if (listener != null)
		{
			listener.onClick(this);
		}
	}

	/**
	 * Both flags are reset first so that state left from an earlier load() cannot hold back or
	 * trigger onLoad. Example: a banner with an image, an icon, a video preview and a close image
	 * whose video source resolves yields four image URLs and a video URL, so both flags are true
	 * and onLoad waits for both callbacks.
	 */
	@Override
	public void load()
	{
		videoLoading = false;
		imagesLoading = false;

		final List<String> imageUrls = new ArrayList<String>();

		// The image and icon URLs only need to be non-null to be queued; the optional holders
		// below also need a non-empty URL.
		if (banner.getImage().getUrl() != null)
		{
			imageUrls.add(banner.getImage().getUrl());
		}
		if (banner.getIcon().getUrl() != null)
		{
			imageUrls.add(banner.getIcon().getUrl());
		}
		String videoUrl = null;
		imageLoader = new ImageLoader();
		imageLoader.setListener(imageLoadListener);
		final VideoPromo videoPromo = banner.getVideoPromo();
		if (videoPromo != null)
		{
			if (videoPromo.getPreviewImage() != null)
			{
				if (!TextUtils.isEmpty(videoPromo.getPreviewImage().getUrl()))
				{
					imageUrls.add(videoPromo.getPreviewImage().getUrl());
				}
			}
			videoLoader = new VideoLoader();
			videoLoader.setListener(videoLoadListener);
			// pick the 360p video source
			videoUrl = ImageUrlResolver.resolve(videoPromo.getMediaFiles(), 360).getUrl();
		}
		if (banner.getPromoImage() != null)
		{
			if (!TextUtils.isEmpty(banner.getPromoImage().getUrl()))
			{
				imageUrls.add(banner.getPromoImage().getUrl());
			}
		}
		if (banner.getPlayImage() != null)
		{
			if (!TextUtils.isEmpty(banner.getPlayImage().getUrl()))
			{
				imageUrls.add(banner.getPlayImage().getUrl());
			}
		}
		if (banner.getCloseImage() != null)
		{
			if (!TextUtils.isEmpty(banner.getCloseImage().getUrl()))
			{
				imageUrls.add(banner.getCloseImage().getUrl());
			}
		}
		// videoLoading depends on the resolved media URL, not on videoPromo alone, so videoLoader
		// may be created with no download following.
		if (!TextUtils.isEmpty(videoUrl))
		{
			videoLoading = true;
		}
		if (imageUrls.size() > 0)
		{
			imagesLoading = true;
		}
		// With no URLs and no video, onLoad fires synchronously before this method returns.
		if (!videoLoading && !imagesLoading)
		{
			if (listener != null)
			{
				listener.onLoad(this);
			}
		}
		// Both flags are set before either loader starts, so a callback that fires right away
		// still sees the other loader's true state.
		if (videoLoading)
		{
			videoLoader.loadVideo(videoUrl, context);
		}
		if (imagesLoading)
		{
			imageLoader.loadImages(imageUrls, context);
		}
	}

	/**
	 * Only the icon and main image entries are removed from the shared cache; bitmaps already set
	 * on the banner's holders are not cleared here.
	 */
	@Override
	public void releaseImages()
	{
		if (banner != null)
		{
			final String iconUrl = banner.getIcon().getUrl();
			final String imgUrl = banner.getImage().getUrl();

			final BitmapCache<String, Bitmap> bitmaps = BitmapCacheHolder.getCache();

			if (iconUrl != null)
			{
				bitmaps.remove(iconUrl);
			}
			if (imgUrl != null)
			{
				bitmaps.remove(imgUrl);
			}
		}
	}

	public PromoBanner getBanner()
	{
		return banner;
	}
	
	/**
	 * Forwards the stat points and playback progress only when a video is given; the video object
	 * itself is not passed on.
	 */
	public void trackStats(VideoPromo video, Set<StatPoint> statPoints, float videoProgress)
	{
        if(video != null)
        {
              StatsTracker.trackStatPoints(statPoints, videoProgress, context);
        }
            
	}
	
    /**
     * This parameter shadows the banner field, so the BannerAction passed in is what gets tracked.
     */
    public void trackEvent(BannerAction banner, String event)
    {
            if(banner != null)
            {
                   StatsTracker.trackEvent(banner, event, context);
            }
	}

	/**
	 * Only notifies the listener; no stats are recorded here.
	 */
	public void notifyVideoCompleted(){
		if (listener != null)
		{
			listener.onVideoCompleted(this);
		}
	}

	/**
	 * Only notifies the listener; no stats are recorded here.
	 */
	public void notifyDismiss(){
		if (listener != null)
		{
			listener.onDismiss(this);
		}
	}
}
