/*
 * Renders one article card in a feed list. It binds an ArticleModel to optional child views
 * (title, snippet, image, icons, source, social and gallery blocks), loads the image through
 * Universal Image Loader, and posts a ShowArticleEvent on EventBus when the card is clicked.
 * Binding runs through setModelToControls, which the constructors reach via initControls and
 * updadeArticleModel calls again when a recycled view gets a new article. For the image,
 * getImageUrl resolves a URL and fills imageWidth, imageHeight and haveImageMeta; displayImage
 * passes those to the image view, and loadImage starts the download, whose listener keeps
 * imageWasLoaded current for gotoDoc. Child views are null-checked before most uses, so a view
 * that is not assigned is simply skipped.
 */
package com.drarotro.views.fragments.feed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.HaveImage;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.HighlightComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.enums.ArticleRenderType;
import com.drarotro.enums.TypeArticle;
import com.drarotro.enums.TypeFeed;
import com.drarotro.events.DeRegisterEventBusFeedItemEvent;
import com.drarotro.events.ShowArticleEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.HighlightModel;
import com.drarotro.models.ImageMetaModel;
import com.drarotro.views.blocks.FeedSource;
import com.drarotro.views.blocks.GalleryThumbs;
import com.drarotro.views.blocks.IconsBarBase;
import com.drarotro.views.blocks.ImageLoaderHandler;
import com.drarotro.views.blocks.SocialBlock;
import com.drarotro.views.customs.MaterialRippleLayout;
import com.drarotro.views.customs.MyImageView;
import com.drarotro.views.customs.RippleDecoratorView;
import com.drarotro.views.fragments.article.Clearable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * Implements HaveImage so loadImage can register this view with the ImageLoaderHandler through
 * setHaveImage; reloadImage is the callback that restarts the load.
 */
public class FeedRenderItemBase extends RelativeLayout implements  HaveImage, Clearable, HaveArticleModel {

	protected final Context context;
	/**
	 * Passed unchanged to GalleryThumbs and to each ShowArticleEvent.
	 */
	protected LinkedList<String> tabIds;
	 protected ArticleModel articleModel;
	
	
	protected ImageView gifIcon;
	protected ImageView videoIcon;
	protected String feedId;
	protected TypeFeed typeFeed;
	protected TypeArticle typeArticle;
	protected SocialBlock socialBlock;
	protected GalleryThumbs galleryThumbs;
	protected FeedSource feedSource;
	protected int imageWidth, imageHeight;
	protected boolean haveImageMeta = false;
	/**
	 * True only after onLoadingComplete of the latest load. It is cleared on start, failure,
	 * cancel and rebind, and gotoDoc caches the drawable only while it is true.
	 */
	protected boolean imageWasLoaded;
	
	CardView cardView;
	Button buttonTop;
	
	protected LinearLayout llOver;
	protected Animation animation1;

	/**
	 * Last URL given to displayImage. loadImage, and therefore reloadImage, fetch this value.
	 */
	private String url;
	
	MaterialRippleLayout feedRipple;
	RippleDecoratorView rippleDecoratorView;
	
	float clickY, clickX;
	
	protected ImageLoaderHandler imageLoaderHandler;
	
	protected Animation slideRight;
	boolean hideImageIfEmpty = false;
	
	protected MyImageView articleImage;
	protected RelativeLayout articleImageHolder;
	protected ImageView articleImageUnder;
	protected TextView articleTitle, articleSnippet;
	protected LinearLayout mainItemContainer;
	IconsBarBase iconsBarBase;
	protected String finalImageUrl;
	/**
	 * Cleared on every bind and again when the disappear animation ends or is cancelled.
	 */
	protected boolean nowInGoToTransition = false;
	boolean extended = false;
	/**
	 * Alpha animator from disappearAnim. Its listeners null it when it ends or is cancelled, so it
	 * is non-null only while running.
	 */
	ValueAnimator dissapperAnimator;
	RelativeLayout articleRipple;

	/**
	 * Inflation constructor. It sets no model, feed id or EventBus registration, so
	 * setModelToControls does nothing here and binding happens only once updadeArticleModel
	 * supplies a model.
	 */
	@TargetApi(16)
	public FeedRenderItemBase (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initControls();
	}

	int position;
	/**
	 * Feed constructor. It registers on EventBus before binding. clearAll undoes the registration,
	 * either when called directly or when a DeRegisterEventBusFeedItemEvent for this feedId
	 * arrives.
	 */
	public FeedRenderItemBase(Context context, ArticleModel articleModel, LinkedList tabIds, String feedId, boolean extended, TypeArticle typeArticle, TypeFeed typeFeed, int position) {
		super(context);

		slideRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_right_article_item);
		
		this.tabIds = tabIds;
		this.articleModel = articleModel;
		this.context = context;
		this.feedId = feedId;
		this.extended = extended;
		this.typeFeed = typeFeed;
		this.typeArticle=typeArticle;
		this.position = position;
		EventBus.getDefault().register(this);
		initControls();
	}

	
	/**
	 * Binds the model first, then attaches the click handler; views that are still null at this
	 * point are skipped by both.
	 */
	public void initControls() {

		setModelToControls();


		setActions();

	}

	
	/**
	 * Rebinds every present child view from articleModel. Title, snippet and icon views get their
	 * visibility set in both branches, so values left by a previous article are overwritten.
	 */
	@SuppressLint("NewApi")
	public void setModelToControls() {

		com.drarotro.common.Logger.log("polib");
		
		if (articleModel != null) {

			// check if something is being scheduled by animator

			if (dissapperAnimator != null) {
				// Cancelling a running animator fires its cancel listener, which restores full
				// alpha and clears nowInGoToTransition before the field is nulled here.
				dissapperAnimator.cancel();
				dissapperAnimator = null;
			}
			nowInGoToTransition = false;

			if (cardView!= null) {
				// Reads selectableItemBackground from the theme on each bind and sets it as the
				// card's foreground, so every binding gets its own pressed-state drawable.
				int[] attrs = new int[]{android.R.attr.selectableItemBackground};
				TypedArray ta = context.obtainStyledAttributes(attrs);
				Drawable drawableFromTheme = ta.getDrawable(0);
				ta.recycle();
				
				cardView.setForeground(drawableFromTheme);
			}
			
			if (feedRipple != null) {

				// Stops any ripple still running from an earlier click before reconfiguring it.
				feedRipple.cancelAnimations();

				feedRipple.setRippleColor(0xFFFFFF);
				feedRipple.setDefaultRippleAlpha(225);

				feedRipple.setRippleDuration(500);
				feedRipple.setRippleFadeDuration(0);
				feedRipple.setRippleOverlay(true);
				feedRipple.setRippleAlpha(225);
				feedRipple.setFixedRadiusDp(400);
				feedRipple.setRippleDiameter(0);
				feedRipple.setRippleDelayClick(false);
			}
			
			if (articleTitle != null) {

				if ((articleModel.getTitle() != null)
						&& (articleModel.getTitle().length() > 0)) {

					// do highlight
					HighlightModel highlightModel = null;

					// Highlights are looked up only for feeds whose criteria type is SEARCH or
					// whose type is ALL or CRITERIA. If the feed, its criteria type or its type is
					// null, highlightModel stays null and the plain title is used.
					FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);

					if (feedModel != null) {
						if (feedModel.getCriteriaType() != null) {
							if (feedModel.getType() != null) {

								if ((feedModel.getCriteriaType() == FeedModel.CriteriaType.SEARCH)
										|| ((feedModel.getType() == FeedModel.Type.ALL) || (feedModel
										.getType() == FeedModel.Type.CRITERIA))) {
									highlightModel = HighlightComposer
											.getInstance().getHighlight(feedId,
                                                    articleModel.get_id());
								}
							}
						}
					}

					// A highlighted title is used only when it is longer than 10 characters. For
					// example, a highlight title of exactly 10 characters falls back to the plain
					// article title.
					if ((highlightModel != null)
							&& (highlightModel.getTitle() != null)
							&& (highlightModel.getTitle().length() > 10)) {

						Spannable spannable = doHighlight(highlightModel
								.getTitle());
						articleTitle.setText(spannable);
						articleTitle.setVisibility(View.VISIBLE);

					} else {

						articleTitle.setText(articleModel.getTitle());
						articleTitle.setVisibility(View.VISIBLE);
					}
				} else {

					articleTitle.setVisibility(View.GONE);
				}
			}

			if (gifIcon != null) {
				if (articleModel.isImGif()) {
					gifIcon.setVisibility(View.VISIBLE);
				} else {
					gifIcon.setVisibility(View.GONE);
				}
			}

			if (videoIcon != null) {
				if (articleModel.isImYoutube()) {
					videoIcon.setVisibility(View.VISIBLE);
				} else {
					videoIcon.setVisibility(View.GONE);
				}
			}

			Logger.log("polib articleImage=" + articleImage);
			
			if (articleImage != null) {

				Logger.log("polib L");
				
				// Java evaluates getImageUrl as an argument before displayImage runs, so the
				// metadata fields it fills are already set when displayImage reads them.
				displayImage(articleModel.getProcessedImageId(),
						getImageUrl(articleModel.getProcessedImageId()));
			}

			// feedSource is updated only when the article has tags; otherwise it keeps what the
			// previous binding set.
			if (articleModel.get_tags() != null) {
				if (feedSource != null) {
					feedSource.setModel(articleModel);
				}
			}

			if (iconsBarBase != null) {
                iconsBarBase.setArticleModel(articleModel);

			}

			if (socialBlock != null) {
				socialBlock.setModel(articleModel.get_id(), null, null, feedId, false);
			}

			if (articleSnippet != null) {
				if ((articleModel.get_description() != null)
						&& (articleModel.get_description().length() > 0)) {

					// do highlight
					HighlightModel highlightModel = null;

					// Same highlight lookup as for the title, repeated for the snippet.
					FeedModel feedModel = FeedComposer.getInstance().getFeedModelById(feedId);

					if (feedModel != null) {
						if (feedModel.getCriteriaType() != null) {
							if (feedModel.getType() != null) {

								if ((feedModel.getCriteriaType() == FeedModel.CriteriaType.SEARCH)
										|| ((feedModel.getType() == FeedModel.Type.ALL) || (feedModel
										.getType() == FeedModel.Type.CRITERIA))) {
									highlightModel = HighlightComposer
											.getInstance().getHighlight(feedId,
                                                    articleModel.get_id());
								}
							}
						}
					}

					// Extended cards always show a snippet, highlighted when a usable summary
					// exists. Compact cards show the snippet only when such a highlight exists and
					// hide it otherwise.
					if (extended) {
						if ((highlightModel != null)
								&& (highlightModel.getSumtext() != null)
								&& (highlightModel.getSumtext().length() > 10)) {

							// The summary is trimmed and wrapped in "..." on both sides before its
							// tags become spans; for example, " word " becomes "...word...".
							String sumText = highlightModel.getSumtext();
							sumText = sumText.trim();
							sumText = "..." + sumText + "...";
							

							Spannable spannable = doHighlight(sumText);
							articleSnippet.setText(spannable);
							articleSnippet.setVisibility(View.VISIBLE);

						} else {

							articleSnippet
									.setText(articleModel.get_description());
							articleSnippet.setVisibility(View.VISIBLE);
						}
					} else {
						if ((highlightModel != null)
								&& (highlightModel.getSumtext() != null)
								&& (highlightModel.getSumtext().length() > 10)) {

							String sumText = highlightModel.getSumtext();
							sumText = sumText.trim();
							sumText = "..." + sumText + "...";

							Spannable spannable = doHighlight(sumText);
							articleSnippet.setText(spannable);
							articleSnippet.setVisibility(View.VISIBLE);

						} else {

							articleSnippet.setVisibility(View.GONE);
						}
					}
				} else {

					articleSnippet.setVisibility(View.GONE);
				}
			}

			if (galleryThumbs != null) {
				galleryThumbs.setModel(articleModel.get_id(), tabIds, feedId);
			}

			if (galleryThumbs != null) {
			}
		}
	}

	
	/**
	 * Strips every start and end tag to build the displayed text, then has wrapHighlight put a
	 * yellow background span over each tagged run. replaceAll treats the tag strings as regular
	 * expressions.
	 */
	private Spannable doHighlight(String description) {

		String descriptionNoTags = description.replaceAll(SettingsProvider.HIGHLIGH_START_TAG,"");
		descriptionNoTags = descriptionNoTags.replaceAll(SettingsProvider.HIGHLIGH_END_TAG,"");
		
		Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(
				descriptionNoTags);

		// positions are computed on the tagged text, shifted to the tag-free text
		String remainingPartToSpan = description;
		int remainingPartToSpanStartPostion = 0;
		
		
		wrapHighlight(wordtoSpan, remainingPartToSpan, remainingPartToSpanStartPostion);
		
		return wordtoSpan;
		
	}
	   
	/**
	 * Handles the first start/end tag pair in remainingPart, whose first character sits at
	 * remainingPartStartPosition in the stripped text. Example: for "ab" + start tag + "cd" + end
	 * tag + "e", description1 is "ab" and description2 is "cd", so the span covers 2 to 4 of
	 * "abcde". The tail "e" holds no start tag, so recursion stops.
	 */
	private void wrapHighlight(Spannable wordtoSpan, String remainingPart, int remainingPartStartPosition){

		if (remainingPart.indexOf(SettingsProvider.HIGHLIGH_START_TAG) != -1){
			
			String description1 = remainingPart.substring(0,
					remainingPart.indexOf(SettingsProvider.HIGHLIGH_START_TAG));
			
			String description2 = remainingPart
					.substring(
							remainingPart
									.indexOf(SettingsProvider.HIGHLIGH_START_TAG)
									+ SettingsProvider.HIGHLIGH_START_TAG
											.length(),
							remainingPart
									.indexOf(SettingsProvider.HIGHLIGH_END_TAG));

			String description3 = remainingPart.substring(
					remainingPart
							.indexOf(SettingsProvider.HIGHLIGH_END_TAG)
							+ SettingsProvider.HIGHLIGH_END_TAG
									.length());

			int startPos = remainingPartStartPosition + description1.length();
			int endPos = remainingPartStartPosition + description1.length()
					+ description2.length();

			wordtoSpan.setSpan(new BackgroundColorSpan(
					Color.YELLOW), startPos,
					endPos,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Passes endPos because, in the stripped string, the text after the end tag begins
			// right where the highlighted run ends.
			if (description3.indexOf(SettingsProvider.HIGHLIGH_START_TAG) != -1){
				wrapHighlight(wordtoSpan, description3, endPos);
			}
		}
	}

	/**
	 * Returns "" for a null or empty id. Branches that use stored image metadata call
	 * populateImageMeta before building the URL, so the size fields match the requested image.
	 */
	protected String getImageUrl(String imageId) {
		String url = "";
		
	
			if (imageId != null) {
				if (imageId.length() != 0) {
					
					if (articleModel.isImGif()) {
						// get gif
						populateImageMeta(imageId);
						url = ImageUrlsProvider.getGifImage(imageId);
						
					} else if (articleModel.isImYoutube()) {
						// A YouTube article without a main image uses the video's thumbnail from
						// the public YouTube image host. This branch does not call
						// populateImageMeta, so the size fields keep whatever values they already
						// had.
						if ((articleModel.getMainImage() == null)
								|| (articleModel.getMainImage().length() == 0)) {
							//get YouTube supplied thumb
							url = "http://i.ytimg.com/vi/"+ articleModel.get_videoYoutube() + "/hqdefault.jpg";
							
						} else {
							//get master image
							populateImageMeta(imageId);
							url = getBaseImageUrl(imageId);
						}
					} else {
						//get Master image
						populateImageMeta(imageId);
						url = getBaseImageUrl(imageId);
					}
				}
			}
		
		return url;
	}

	/**
	 * Takes the W1024 width and height from the stored metadata. When no metadata exists, both
	 * sizes are reset to 0 and haveImageMeta to false.
	 */
	protected void populateImageMeta(String imageId) {
		ImageMetaModel imageMetaModel = ImagesComposer.getInstance()
				.getImageMeta(imageId);
		com.drarotro.common.Logger.log("statnoe ");
		
		if (imageMetaModel != null) {
			com.drarotro.common.Logger.log("statnoe HAVE META");
			imageWidth = imageMetaModel.getW1024_w();
			imageHeight = imageMetaModel.getW1024_h();
			com.drarotro.common.Logger.log("statnoe HAVE META imageWidth="+ imageWidth);
			haveImageMeta = true;
		} else {
			com.drarotro.common.Logger.log("statnoe NO META imageWidth");
			haveImageMeta = false;
			imageWidth = 0;
			imageHeight = 0;
		}
	}

	/**
	 * Overridable hook that chooses which master image URL to request; here it returns the big
	 * image.
	 */
	protected String getBaseImageUrl(String imageId) {
		return ImageUrlsProvider.getBigImage(imageId);
	}

	/**
	 * Hides the image when there is no id, or when the main image's metadata is below
	 * MIN_IMAGE_SIZE_TO_DISPLAY in both width and height. Any exception is logged, and the view
	 * keeps its earlier image state.
	 */
	private void displayImage(String imageId, String url) {

		try {

			
			this.url = url;

			Logger.log("polib " + this.url);
		
			boolean imageTooSmall = false;

			// An article without main image has no meta (the cache takes no null key).
			ImageMetaModel imageMetaModel = articleModel.getMainImage() == null ? null : ImagesComposer.getInstance()
					.getImageMeta(articleModel.getMainImage());
			if (imageMetaModel != null) {
				// Both dimensions must be under the minimum. For example, with a minimum of 100, a
				// 50x300 image would still display.
				if ((imageMetaModel.getW1024_w() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY)
						
						&& (imageMetaModel.getW1024_h() < SettingsProvider.MIN_IMAGE_SIZE_TO_DISPLAY)) {

					imageTooSmall = true;
				}
			}
			
			
			if (imageTooSmall ||(imageId == null)) {
				articleImage.setVisibility(View.GONE);
				if (articleImageHolder != null) {
					articleImageHolder.setVisibility(View.GONE);
				}
			} else {
				if (imageLoaderHandler != null) {
					
				}

				if (imageId.length() > 0) {

					// When the view already shows this processed image id, loading is skipped, so
					// rebinding the same article does not restart a download. A view hidden for an
					// article without image still holds the old id, so it loads and shows again.
					if ((articleModel.getProcessedImageId() == null)
							|| !articleImage.getImageId().equals(
									articleModel.getProcessedImageId())
							|| (articleImage.getVisibility() != View.VISIBLE)) {

						articleImage.setVisibility(View.VISIBLE);
						articleImageHolder.setVisibility(View.VISIBLE);

						// These sizes were set by populateImageMeta while getImageUrl ran for this
						// binding.
						articleImage.setDisplayedContentDimen(imageWidth,
								imageHeight, haveImageMeta);
						articleImage.setImageId(imageId);

						loadImage(false);
					}
				} else {
					// An empty id keeps the current image unless hideImageIfEmpty is set; the
					// field starts as false.
					if (hideImageIfEmpty) {
						articleImage.setVisibility(View.GONE);
						articleImageHolder.setVisibility(View.GONE);
					}

				}

			}
		} catch (Exception e) {
			Logger.log("imgm e=" + e);
		}
	}

	/**
	 * Resets the handler's display state and cancels any download still bound to articleImage, so
	 * a recycled view does not receive an older request's bitmap. It then starts loading the
	 * stored url.
	 */
	private void loadImage(boolean forceProgressDisplay) {

		if (imageLoaderHandler != null) {
			imageLoaderHandler.prepareForDisplay();
			imageLoaderHandler.setHaveImage(this);
		}

		ImageLoader.getInstance().cancelDisplayTask(articleImage);

		com.drarotro.common.Logger.log("polib "+ url);
		// Each listener callback mirrors the load state into imageWasLoaded and forwards the event
		// to the optional handler.
		ImageLoader.getInstance().displayImage(url, articleImage, null,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageWasLoaded = false;

						if (imageLoaderHandler != null) {
							imageLoaderHandler.onLoadingStarted();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageWasLoaded = false;

						if (imageLoaderHandler != null) {
							imageLoaderHandler.onLoadingFailed();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							android.graphics.Bitmap loadedImage) {
						imageWasLoaded = true;

						if (imageLoaderHandler != null) {
							imageLoaderHandler.onLoadingComplete();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						imageWasLoaded = false;

						if (imageLoaderHandler != null) {
							imageLoaderHandler.onLoadingCancelled();
						}
					}

				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						Logger.log("deop onProgressUpdate");
						if (imageLoaderHandler != null) {
							imageLoaderHandler.onProgressUpdate(current, total);
						}
					}

				});

	}

	/**
	 * Adds a translucent overlay sized to the view's current width and height. It fades in over 79
	 * ms, then back out through REVERSE with one repeat, about 158 ms in total; the end listener
	 * hides the overlay and removes it through clearAnims. Before layout, getWidth and getHeight
	 * return 0.
	 */
	protected void animationController() {

		llOver = new LinearLayout(context);
		AbsListView.LayoutParams llParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		llParams.height = getHeight();
		llParams.width = getWidth();
		llOver.setLayoutParams(llParams);

		llOver.setBackgroundColor(0x77FFA200);
		this.addView(llOver, llParams);

		animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(79);

		animation1.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {

				if (llOver != null) {
					llOver.setAlpha(0f);
					clearAnims();
				}
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});

		animation1.setRepeatMode(Animation.REVERSE);
		animation1.setRepeatCount(1);
		llOver.setAnimation(animation1);
		animation1.start();
	}

	/**
	 * Removes the overlay and cancels its animation. updadeArticleModel calls this so a recycled
	 * view does not keep another article's overlay.
	 */
	protected void clearAnims() {

		if (llOver != null) {
			this.removeView(llOver);
			llOver = null;
		}

		if (animation1 != null) {
			animation1.cancel();
			animation1 = null;
		}
	}

	
	/**
	 * Starts the slide-out animation and navigates at once, without waiting for the animation to
	 * finish.
	 */
	protected void sliderLeft() {
		startAnimation(slideRight);
		gotoDoc();
	}

	/**
	 * Caches the current drawable under the image id only when the last load completed. It then
	 * posts ShowArticleEvent with forceGallery set for ARTICLE, GALLERY and VIDEO render types;
	 * for any other type nothing is posted.
	 */
	protected void gotoDoc() {
        Logger.log("hoata articleImage.getDrawable()="+(articleImage != null ? articleImage.getDrawable() : null));
		if ((articleImage != null)&&(articleImage.getDrawable() != null)) {
			
			if ((articleImage.getDrawable() != null)){
				if  (imageWasLoaded) {
                    Logger.log("yuio YESSS");
					ImagesComposer
							.getInstance()
							.putDrawableCacheImage(
									articleImage.getImageId(),
									articleImage.getDrawable());
				}
			}
		}
		
		
		
		if (((articleModel.getArticleRenderType() == ArticleRenderType.ARTICLE)
				|| (articleModel.getArticleRenderType() == ArticleRenderType.GALLERY)
				|| (articleModel.getArticleRenderType() == ArticleRenderType.VIDEO))) {

			ShowArticleEvent showArticleEvent = new ShowArticleEvent();
			showArticleEvent.setArticleId(articleModel.get_id());
			showArticleEvent.setFeedId(feedId);
			showArticleEvent.setForceGallery(true);
			showArticleEvent.setTabIds(tabIds);

			EventBus.getDefault().post(showArticleEvent);
		}
	}
	
	/**
	 * A click on the card runs gotoDoc 220 ms later. The Handler is created inside onClick, so it
	 * is bound to the UI thread's looper.
	 */
	public void setActions() {

		Logger.log("hoata");
		
		if (cardView != null) {
			cardView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Logger.log("hoata mainItemContainer==null onClick");
					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (FeedRenderItemBase.this != null) {
								gotoDoc();
							}
						}
					}, 220);
				
				}
			});
		}
	}

	/**
	 * Fades the whole view's alpha from startPos to endPos over 300 ms. Whether the animation ends
	 * or is cancelled, alpha returns to 1 and nowInGoToTransition is cleared.
	 */
	public void disappearAnim(float startPos, float endPos) {

		dissapperAnimator = ValueAnimator.ofFloat(startPos, endPos);
		dissapperAnimator.setDuration(300);

		dissapperAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						FeedRenderItemBase.this.setAlpha((Float) animation
								.getAnimatedValue());
					}
				});

		dissapperAnimator
				.addListener(new android.animation.Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(
							android.animation.Animator animation) {
					}

					@Override
					public void onAnimationRepeat(
							android.animation.Animator animation) {
					}

					@Override
					public void onAnimationEnd(
							android.animation.Animator animation) {

						FeedRenderItemBase.this.setAlpha(1f);
						dissapperAnimator = null;

						nowInGoToTransition = false;
					}

					@Override
					public void onAnimationCancel(
							android.animation.Animator animation) {
						FeedRenderItemBase.this.setAlpha(1f);
						dissapperAnimator = null;
						nowInGoToTransition = false;
					}
				});

		dissapperAnimator.start();
	}

	/**
	 * Stores the model without rebinding; the views change only on the next setModelToControls
	 * call.
	 */
	public void setArticleModel(ArticleModel articleModel) {
		this.articleModel = articleModel;
	}

	/**
	 * Rebinds a recycled view: it resets per-article flags, removes any running overlay, then
	 * binds the new model. feedId keeps the value given at construction.
	 */
	@Override
	public void updadeArticleModel(ArticleModel articleModel,
			LinkedList<String> tabIds, boolean extended, TypeFeed typeFeed,
			TypeArticle typeArticle, int position) {

		this.extended = extended;
		this.articleModel = articleModel;
		this.tabIds = tabIds;
		this.setTypeFeed(typeFeed);
		this.typeArticle = typeArticle;
		// With this reset, the YouTube thumbnail path, which skips populateImageMeta, passes false
		// to setDisplayedContentDimen.
		this.haveImageMeta = false;
	
		this.position = position;
		
		imageWasLoaded = false;
		
		clearAnims();
		
		setModelToControls();

	}
	public void updateMainImage() {
	}

	@Override
	public ArticleModel getArticleModel() {
		return articleModel;
	}

	public TypeFeed getTypeFeed() {
		return typeFeed;
	}

	public void setTypeFeed(TypeFeed typeFeed) {
		this.typeFeed = typeFeed;
	}

	public TypeArticle getTypeArticle() {
		return typeArticle;
	}

	public void setTypeArticle(TypeArticle typeArticle) {
		this.typeArticle = typeArticle;
	}

	public LinkedList<String> getTabIds() {
		return tabIds;
	}

	public void setTabIds(LinkedList<String> tabIds) {
		this.tabIds = tabIds;
	}

	/**
	 * Clears the social block and unregisters from EventBus. After this call the view no longer
	 * receives DeRegisterEventBusFeedItemEvent.
	 */
	@Override
	public void clearAll() {


		if (socialBlock != null) {
			socialBlock.clearAll();
		}
		
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers each DeRegisterEventBusFeedItemEvent to every registered item. Only items
	 * whose feedId equals the event's feed id clear themselves.
	 */
	public void onEvent(DeRegisterEventBusFeedItemEvent deRegisterEventBusFeedItemEvent) {

		Logger.log("gotpad deRegisterEventBusFeedItemEvent");
		
		if (feedId.equals(deRegisterEventBusFeedItemEvent.getFeedId())) {
			Logger.log("gotpad MY!! deRegisterEventBusFeedItemEvent");
			clearAll();
		}
	}

	public void onEvent(ImageLoadingProgressListener imageLoadingProgressListener) {
	}

	/**
	 * Reloads into articleImage the last URL that displayImage stored.
	 */
	@Override
	public void reloadImage() {
		loadImage(true);
	}

}
