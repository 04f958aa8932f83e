/*
 * Builds and posts Android status-bar notifications for articles, fed either by an article id that
 * ArticlesComposer fetches asynchronously or by the first regular feed read from the local
 * database. Each article becomes a NotificationItemModel, is checked against an in-memory set of
 * article ids already claimed, and is posted only when settings enable push. Posting first hands
 * the image URLs to QuorumLoader, copies the returned bitmaps onto the models, then renders one
 * notification with a big-picture or big-text style and share and read actions. init must run
 * before nearly any other call, because almost every method reads the shared context field. The
 * singleton keeps that context and the set of claimed ids for as long as the class stays loaded.
 */
package com.drarotro.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.drarotro.IndexistoActivity;
import com.drarotro.R;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.SharerComposer;
import com.drarotro.composers.api.ApiQuery;
import com.drarotro.composers.db.DBService;
import com.drarotro.enums.IntentFields;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.NotificationItemModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The implicit public constructor still exists, so code that builds its own instance gets a
 * separate set of claimed ids; getInstance returns the shared one.
 */
public class NotificationsCenter {

	/**
	 * Only ONE_ARTICLE_BIG_IMAGE gets the picture style; every other value takes the big-text
	 * branch of renderNotificationArticleId.
	 */
	public enum RenderType {
		ONE_ARTICLE_BIG_TEXT, ONE_ARTICLE_BIG_IMAGE, LATEST_THREE
	}

	/**
	 * Stays null until init is called, so methods that read the package name from it throw
	 * NullPointerException before then.
	 */
	private Context context;
	private Map<String, Bitmap> bitmaps;
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static NotificationsCenter instance = null;
	/**
	 * Ids are only ever added, never removed, and are held in memory only, so the same article can
	 * be pushed again after the process restarts.
	 */
	private Set<String> filterAticleIds = new HashSet<String>();

	public void init(Context context) {
		this.context = context;
	}

	public static NotificationsCenter getInstance() {
		if (instance == null)
			instance = new NotificationsCenter();
		return instance;
	}

	/**
	 * Check and claim in one step: the first call for an id records it and returns false, and
	 * every later call returns true. For example, the first call with "a1" gives false and the set
	 * becomes {a1}; a second call with "a1" gives true. A null id is stored like any other value.
	 */
	public boolean alreadyPushed(String articleId) {
		if (filterAticleIds.contains(articleId)) {
			Logger.log("hnpade  alreadyPushed true " + context.getPackageName());
			return true;
		} else {
			filterAticleIds.add(articleId);
			Logger.log("hnpade  alreadyPushed false "
					+ context.getPackageName());
			return false;
		}
	}

	/**
	 * Only the first model, in the set's insertion order, decides whether to post. The whole set
	 * is still passed on, but renderNotificationArticleId reads only its first element.
	 */
	public void displayNotificationLatest(String indxTitle) {
		Logger.log("hnpade  " + context.getPackageName());
		Set<NotificationItemModel> notificationItemModels = combineBestFromAll(indxTitle);
		// Returns silently when no article was found, for example when there is no regular feed or
		// the database query threw inside combineBestFromAll.
		if (notificationItemModels == null
				|| notificationItemModels.size() <= 0)
			return;
		Iterator<NotificationItemModel> iter = notificationItemModels.iterator();
		NotificationItemModel notificationItemModel = iter.next();
		Logger.log("hnpade  prepare push" + context.getPackageName());

		// alreadyPushed runs before the settings check, so an article seen while push is off is
		// still claimed and will not be posted later in this process.
		if (!alreadyPushed(notificationItemModel.getArticleId())) {
			if (SettingsProvider.getInstance().isPushEnabled()) {
				displayNotification(RenderType.ONE_ARTICLE_BIG_IMAGE,
						notificationItemModels);
			}
		}

	}

	/**
	 * Returns at once; the article is converted and posted from the callback, if at all.
	 */
	public void displayNotificationByArticleId(String articleId,
			String indxTitle, final RenderType renderType) {
		ArticlesComposer.getInstance().getArticleAsyn(articleId,
				new ArticlesComposer.ArticlesDataHandler() {
					@Override
					public void onHaveArticle(ArticleModel articleModel) {
						Logger.log("gcmak articleModel="
								+ articleModel.getTitle());
						Set<NotificationItemModel> notificationItemModels = new HashSet<NotificationItemModel>();
						// A null feed id makes converter skip the feed lookup, so these
						// notifications carry no feed name or feed id.
						NotificationItemModel notificationItemModel = converter(
								articleModel, null, indxTitle);
						notificationItemModels.add(notificationItemModel);
						if (!alreadyPushed(notificationItemModel.getArticleId()))
							if (SettingsProvider.getInstance()
									.isPushEnabled())
								displayNotification(renderType,
										notificationItemModels);
					}

					// Nothing is claimed on error, so a later call with the same article id can
					// still post it.
					@Override
					public void onError() {

					}
				});
	}

	/**
	 * The caller returns before anything is posted: the actual notify happens only inside the
	 * loader's onDone callback.
	 */
	private void displayNotification(final RenderType renderType,
			final Set<NotificationItemModel> notificationItemModels) {

		Logger.log("gcmak");
		Logger.log("hnpade  " + context.getPackageName());
		SupLogger.appendLog("NotificationsCenter.displayNotification");

		List<String> imageUrls = new ArrayList<String>();
		for (NotificationItemModel notificationItemModel : notificationItemModels) {
			// List.contains compares with equals, so articles that share an image request it only
			// once, and a null URL from an article without an image is added at most once.
			if (!imageUrls.contains(notificationItemModel.getImageUrl())) {
				imageUrls.add(notificationItemModel.getImageUrl());
			}
		}

		@SuppressWarnings("unused")
		QuorumLoader loader = new QuorumLoader(imageUrls,
				new QuorumLoader.QuorumLoaderListener() {
					@Override
					public void onDone(Map<String, Bitmap> bitmaps) {
						// populateBitmaps must run before dispatchByType, because rendering reads
						// each model's bitmap to choose between the picture and plain layouts.
						populateBitmaps(notificationItemModels, bitmaps);
						dispatchByType(renderType, notificationItemModels);
					}
				});

	}

	/**
	 * All three types are routed to renderNotificationArticleId, which branches on the type
	 * itself; a null type matches no branch, and nothing is posted.
	 */
	private void dispatchByType(final RenderType renderType,
			final Set<NotificationItemModel> notificationItemModels) {
		if (renderType == RenderType.LATEST_THREE) {
			renderNotificationArticleId(renderType, notificationItemModels);
		} else if (renderType == RenderType.ONE_ARTICLE_BIG_IMAGE) {
			renderNotificationArticleId(renderType, notificationItemModels);
		} else if (renderType == RenderType.ONE_ARTICLE_BIG_TEXT) {
			renderNotificationArticleId(renderType, notificationItemModels);
		}
	}

	/**
	 * Matching is by exact image URL. With a map of {u1: bmp} and models whose URLs are u1 and u2,
	 * the first gets bmp and the second keeps whatever bitmap it already had, which is null for a
	 * fresh model. Models that share a URL get the same Bitmap object.
	 */
	public void populateBitmaps(
			Set<NotificationItemModel> notificationItemModels,
			Map<String, Bitmap> bitmaps) {
		for (NotificationItemModel notificationItemMode : notificationItemModels) {
			Logger.log("notif9 notificationItemModel imageUrl="
					+ notificationItemMode.getImageUrl());

			if (bitmaps.containsKey(notificationItemMode.getImageUrl())) {
				Logger.log("notif9 notificationItemModel FOUND!!!!");
				notificationItemMode.setBitmap(bitmaps.get(notificationItemMode
						.getImageUrl()));

			}
		}
	}

	public PendingIntent getPending(
			NotificationItemModel notificationItemModel, int id) {
		Logger.log("pend9");
		Logger.log("gcmak id=" + id);

		Intent goIntent = new Intent(context, IndexistoActivity.class);
		goIntent.putExtra(IntentFields.ARTICLE_ID.name(),
				notificationItemModel.getArticleId());
		// The notification id travels with the intent, so the opened activity receives it as an
		// extra.
		goIntent.putExtra(IntentFields.NOTIFICATION_ID.name(), id);
		// Unique action per article and notification so pending intents are not merged
		goIntent.setAction(IntentFields.ACTION_GOTO_ARTICLE.name()
				+ notificationItemModel.getArticleId() + id);

		// If the activity is already at the top of the task, it receives this intent through
		// onNewIntent instead of starting a new instance, and any activities above it are cleared.
		goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and no flags, an existing PendingIntent whose intent matches by
		// action, data and component is returned as is, keeping its old extras. That is why the
		// action string must differ per article and id.
		return PendingIntent.getActivity(context, 0,
				goIntent, 0);
	}

	/**
	 * Copies display fields from the article. A non-null feed id also looks up the feed's name
	 * through FeedComposer.
	 */
	public NotificationItemModel converter(ArticleModel articleModel,
			String feedId, String indxTitle) {
		NotificationItemModel notificationItemModel = new NotificationItemModel();
		String dateFormatted = TimeProvider.getFormattedDate(articleModel
				.getTimestamp());
		notificationItemModel.setDateFormatted(dateFormatted);
		notificationItemModel.setArticleId(articleModel.get_id());
		notificationItemModel.setIndxTitle(indxTitle);
		notificationItemModel.setDescription(articleModel.get_description());
		if (feedId != null) {
			notificationItemModel.setFeedName(FeedComposer.getInstance()
					.getFeedModelById(feedId).getName());
			notificationItemModel.setFeedId(feedId);
		}
		notificationItemModel.setTitle(articleModel.getTitle());

		// A GIF wins over the main image. With gif "" and main image "m", the URL comes from
		// getBigImage("m"); with gif "g", it comes from getGifImage("g") whatever the main image
		// is. If both are null or empty, the URL stays null, which later sends the big-image path
		// to its plain fallback.
		String imageUrl = null;
		if ((articleModel.get_imageGif() != null)
				&& (articleModel.get_imageGif().length() > 0)) {
			imageUrl = ImageUrlsProvider.getGifImage(articleModel.get_imageGif());
		} else if ((articleModel.getMainImage() != null)
				&& (articleModel.getMainImage().length() > 0)) {
			imageUrl = ImageUrlsProvider.getBigImage(articleModel.getMainImage());
		}
		notificationItemModel.setImageUrl(imageUrl);
		return notificationItemModel;
	}

	/**
	 * Gathers up to four articles from the selected main feed and from each other regular feed,
	 * then merges them round-robin into an insertion-ordered set. Whether two models for the same
	 * article collapse into one depends on NotificationItemModel's equals.
	 */
	public Set<NotificationItemModel> combineLatestModels(String indxTitle) {
		Logger.log("notif9");
		String mainFeedId = SettingsProvider.getInstance().getSelectedFeedId();
		Set<NotificationItemModel> notificationItemModels = new LinkedHashSet<NotificationItemModel>();
		List<NotificationItemModel> notificationItemModelsMain = new ArrayList<NotificationItemModel>();
		List<List<String>> otherIds = new ArrayList<List<String>>();
		List<List<NotificationItemModel>> notificationItemModelsOther = new ArrayList<List<NotificationItemModel>>();
		// A selected id that is empty, contains ADD or equals ALL is not queried as a main feed.
		// The main list then stays empty, and only the other feeds contribute.
		if ((mainFeedId != null) && (mainFeedId.length() > 0)
				&& (!mainFeedId.contains("ADD")) && (!mainFeedId.equals("ALL"))) {
			try {
				ApiQuery apiQuery = FeedComposer.getInstance().initApiQuery(
						mainFeedId, null, false, null);
				apiQuery.getApiPage().setSize(4);
				List<String> mainAids = DBService.getInstance()
						.getArticlesFromFeed(apiQuery, true);
				Logger.log("empty9  mainAids.size=" + mainAids.size());
				if (mainAids != null) {
					if (mainAids.size() > 0) {
						for (String aid : mainAids) {
							ArticleModel articleModel = ArticlesComposer
									.getInstance().getArticle(aid, "Notif");
							NotificationItemModel notificationItemModel = converter(
									articleModel, mainFeedId, indxTitle);
							notificationItemModelsMain
									.add(notificationItemModel);
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		// With a null main feed id, equals is false for every feed, so every regular feed is
		// queried here.
		for (String feedId : FeedComposer.getInstance().getOnlyRegularFids()) {
			if (!feedId.equals(mainFeedId)) {
				try {

					ApiQuery apiQuery = FeedComposer.getInstance()
							.initApiQuery(feedId, null, false, null);
					apiQuery.getApiPage().setSize(4);
					List<String> aids = DBService.getInstance()
							.getArticlesFromFeed(apiQuery, true);
					otherIds.add(aids);
					if (aids != null) {
						if (aids.size() > 0) {
							List<NotificationItemModel> notifs = new ArrayList<NotificationItemModel>();
							for (String aid : aids) {
								ArticleModel articleModel = ArticlesComposer
										.getInstance().getArticle(aid, "Notif");
								NotificationItemModel notificationItemModel = converter(
										articleModel, feedId, indxTitle);
								notifs.add(notificationItemModel);
							}

							// A feed's models are kept only when its whole loop finishes; an
							// exception inside the loop drops that feed entirely.
							notificationItemModelsOther.add(notifs);
						}
					}

				} catch (Exception ex) {

				}
			}
		}

		// Interleave: i-th article of the main feed, then i-th of each other feed
		for (int i = 0; (i < 4) && (notificationItemModels.size() < 4); i++) {
			// get(i) throws for lists shorter than i + 1, and the exception is swallowed, so short
			// feeds simply skip later rounds. The limit of four is checked only at the start of
			// each round: with four main articles and two other feeds of four each, round 0 yields
			// 3 and round 1 yields 6.
			try {
				notificationItemModels.add(notificationItemModelsMain.get(i));
			} catch (Exception ex) {
			}
			for (List<NotificationItemModel> otherModel : notificationItemModelsOther) {
				try {
					notificationItemModels.add(otherModel.get(i));
				} catch (Exception ex) {
				}
			}
		}

		Logger.log("notif9 notificationItemModels="
				+ notificationItemModels.size());
		return notificationItemModels;
	}

	/**
	 * Takes one article from whichever feed getOnlyRegularFids iterates first. With no regular
	 * feeds, next() throws NoSuchElementException, which is caught, and the set is returned empty.
	 */
	public Set<NotificationItemModel> combineBestFromAll(String indxTitle) {
		Set<NotificationItemModel> notificationItemModels = new LinkedHashSet<NotificationItemModel>();
		List<NotificationItemModel> notificationItemModelsMain = new ArrayList<NotificationItemModel>();
		try {
			String feedId = FeedComposer.getInstance().getOnlyRegularFids()
					.iterator().next();
			ApiQuery apiQuery = FeedComposer.getInstance().initApiQuery(feedId,
					null, false, null);
			apiQuery.getApiPage().setSize(1);
			List<String> mainAids = DBService.getInstance()
					.getArticlesFromFeed(apiQuery, true);
			Logger.log("empty9  mainAids.size=" + mainAids.size());
			if (mainAids != null) {
				if (mainAids.size() > 0) {
					for (String aid : mainAids) {
						ArticleModel articleModel = ArticlesComposer
								.getInstance().getArticle(aid, "Notif");
						NotificationItemModel notificationItemModel = converter(
								articleModel, feedId, indxTitle);
						notificationItemModels.add(notificationItemModel);
					}
				}
			}
		} catch (Exception ex) {
			Logger.log("hnpade Exception=" + ex.getMessage());
		}

		return notificationItemModels;
	}

	/**
	 * Epoch seconds truncated to int, plus a random 0 to 9999. For example, getTime() of 5,000,000
	 * ms gives 5000 plus the random part, so 5000 to 14999. Posts made close together rarely share
	 * an id, so notify adds a new notification rather than replacing the earlier one.
	 */
	private int idProvider() {
		Date date = new Date();
		return (int) ((date.getTime() / 1000)) + (int)(Math.random() * 10000);
	}

	/**
	 * Fills a custom collapsed view and a custom expanded view, each with up to three article
	 * slots taken from the first three models. Every slot sits in its own try block, so a missing
	 * model leaves that slot as the layout defines it.
	 */
	@SuppressLint("NewApi")
	public void renderNotificationLatestThree(
			Set<NotificationItemModel> notificationItemModelsOrdered) {
		Logger.log("notif9 ");

		// Copied into a list so that slots can be filled by index in the set's iteration order.
		List<NotificationItemModel> notificationItemModels = new ArrayList<NotificationItemModel>();
		notificationItemModels.addAll(notificationItemModelsOrdered);
		SupLogger.appendLog("NotificationsCenter.notificate 1");
		int id = idProvider();
		RemoteViews notificationViewBig = new RemoteViews(
				context.getPackageName(), R.layout.notif_view_big);

		RemoteViews notificationView = new RemoteViews(context.getPackageName(),
				R.layout.notif_view);

		Date date = new Date();
		SimpleDateFormat df_input = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		String dateStr = df_input.format(date);
		// Fallback text when the set is empty; otherwise the first article's title is used.
		String simpleNotificcationText = "Коснитесь чтобы прочитать";
		if (notificationItemModels.size() > 0) {
			simpleNotificcationText = notificationItemModels.get(0).getTitle();
		}

		try {
			notificationView
					.setTextViewText(R.id.notifSmallTextHead, dateStr
							+ " - более 10 новых статей в Indexisto!");
		} catch (Exception ex) {
		}
		try {
			notificationView.setImageViewBitmap(R.id.notifSmallImage1,
					notificationItemModels.get(0).getBitmap());
			notificationView.setTextViewText(R.id.notifSmallText1,
					notificationItemModels.get(0).getTitle());

			// All three slots share one notification id, but getPending builds a distinct action
			// per article, so each button opens its own article.
			notificationView.setOnClickPendingIntent(R.id.notifSmallButt1,
					getPending(notificationItemModels.get(0), id));
		} catch (Exception ex) {
		}

		try {
			notificationView.setImageViewBitmap(R.id.notifSmallImage2,
					notificationItemModels.get(1).getBitmap());
			notificationView.setTextViewText(R.id.notifSmallText2,
					notificationItemModels.get(1).getTitle());

			notificationView.setOnClickPendingIntent(R.id.notifSmallButt2,
					getPending(notificationItemModels.get(1), id));
		} catch (Exception ex) {
		}

		try {
			notificationView.setImageViewBitmap(R.id.notifSmallImage3,
					notificationItemModels.get(2).getBitmap());
			notificationView.setTextViewText(R.id.notifSmallText3,
					notificationItemModels.get(2).getTitle());

			notificationView.setOnClickPendingIntent(R.id.notifSmallButt3,
					getPending(notificationItemModels.get(2), id));
		} catch (Exception ex) {
		}

		try {
			notificationViewBig
					.setTextViewText(R.id.notifBigTextHead, dateStr
							+ " - более 10 новых статей в Indexisto!");

		} catch (Exception ex) {
		}
		try {
			notificationViewBig.setImageViewBitmap(R.id.notifBigImage1,
					notificationItemModels.get(0).getBitmap());
			notificationViewBig.setTextViewText(R.id.notifBigTitle1,
					notificationItemModels.get(0).getTitle());
			notificationViewBig.setTextViewText(R.id.notifBigTime1,
					notificationItemModels.get(0).getDateFormatted());
			notificationViewBig.setTextViewText(R.id.notifBigFeed1,
					notificationItemModels.get(0).getFeedName());

			notificationViewBig.setOnClickPendingIntent(R.id.notifBigButt1,
					getPending(notificationItemModels.get(0), id));
		} catch (Exception ex) {
		}

		try {
			notificationViewBig.setImageViewBitmap(R.id.notifBigImage2,
					notificationItemModels.get(1).getBitmap());
			notificationViewBig.setTextViewText(R.id.notifBigTitle2,
					notificationItemModels.get(1).getTitle());
			notificationViewBig.setTextViewText(R.id.notifBigTime2,
					notificationItemModels.get(1).getDateFormatted());
			notificationViewBig.setTextViewText(R.id.notifBigFeed2,
					notificationItemModels.get(1).getFeedName());
			notificationViewBig.setOnClickPendingIntent(R.id.notifBigButt2,
					getPending(notificationItemModels.get(1), id));
		} catch (Exception ex) {
		}

		try {
			notificationViewBig.setImageViewBitmap(R.id.notifBigImage3,
					notificationItemModels.get(2).getBitmap());
			notificationViewBig.setTextViewText(R.id.notifBigTitle3,
					notificationItemModels.get(2).getTitle());
			notificationViewBig.setTextViewText(R.id.notifBigTime3,
					notificationItemModels.get(2).getDateFormatted());
			notificationViewBig.setTextViewText(R.id.notifBigFeed3,
					notificationItemModels.get(2).getFeedName());
			notificationViewBig.setOnClickPendingIntent(R.id.notifBigButt3,
					getPending(notificationItemModels.get(2), id));
		} catch (Exception ex) {
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.logo_lisa).setContent(notificationView)
				.setContentTitle(dateStr + " Новые статьи в Indexisto")
				.setContentText(simpleNotificcationText);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Logger.log("notif9 notify!!");
		Notification notification = mBuilder.build();
		// The LED blinks blue, 300 ms on and 1000 ms off. Assigning flags replaces the whole
		// field, so only FLAG_SHOW_LIGHTS remains set.
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags = Notification.FLAG_SHOW_LIGHTS;
		// The bigContentView field exists only from API 16 onward; older devices get the collapsed
		// view alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.bigContentView = notificationViewBig;
		}

		mNotificationManager.notify(id, notification);
		SupLogger.appendLog("NotificationsCenter.notificate 2");
	}

	/**
	 * Centre-crops to a square whose side is the shorter edge. For 400x300 the crop starts at x =
	 * 200 - 150 = 50 and is 300x300; for 300x500 it starts at y = 250 - 150 = 100.
	 */
	private Bitmap squareBitmap(Bitmap srcBmp) {
		Bitmap dstBmp;
		if (srcBmp.getWidth() >= srcBmp.getHeight()) {

			dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2
					- srcBmp.getHeight() / 2, 0, srcBmp.getHeight(),
					srcBmp.getHeight());

		} else {

			dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2
					- srcBmp.getWidth() / 2, srcBmp.getWidth(),
					srcBmp.getWidth());
		}
		return dstBmp;

	}

	/**
	 * Posts exactly one notification, built from the first element of the set; an empty set makes
	 * iter.next() throw NoSuchElementException.
	 */
	@SuppressLint("NewApi")
	public void renderNotificationArticleId(RenderType renderType,
			Set<NotificationItemModel> notificationItemModelsOrdered) {

		Iterator<NotificationItemModel> iter = notificationItemModelsOrdered
				.iterator();
		final NotificationItemModel notificationItemModel = iter.next();

		int id = idProvider();
		Spannable topTitle;
		if ((notificationItemModel.getIndxTitle() != null)
				&& (notificationItemModel.getIndxTitle().length() > 0)) {
			topTitle = new SpannableString(Helper.getAppLable(context) + " - "
					+ notificationItemModel.getIndxTitle());
		} else {
			topTitle = new SpannableString(Helper.getAppLable(context));
		}

		Spannable subTitle;

		if ((notificationItemModel.getTitle() != null)
				&& (notificationItemModel.getTitle().length() > 0)) {

			// Only the title part is bold. A title of "Hi" with description "there" gives "Hi.
			// there", with bold on characters 0 to 2; a null description is concatenated as the
			// text "null".
			subTitle = new SpannableString(notificationItemModel.getTitle()
					+ ". " + notificationItemModel.getDescription());

			subTitle.setSpan(new StyleSpan(Typeface.BOLD), 0,
					notificationItemModel.getTitle().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			subTitle = new SpannableString(
					notificationItemModel.getDescription());
		}

		PendingIntent pendingIntent = getPending(notificationItemModel, id);

		// The app logo as a bitmap, used as the expanded large icon in the picture style and as
		// the fallback large icon elsewhere.
		Bitmap whiteLisa = drawableToBitmap(ContextCompat.getDrawable(context,
				R.drawable.logo_lisa_white_64));
		Intent sendIntent = SharerComposer.getInstance().getShareIntent(
				notificationItemModel.getArticleId());
		// Epoch seconds as the request code keeps share PendingIntents made in different seconds
		// apart, even when their intents match.
		int requestID = (int) (new Date().getTime() / 1000);
		PendingIntent shareIntent = PendingIntent.getActivity(context,
				requestID, sendIntent, 0);
		Notification notification;
		Logger.log("notogg notificationItemModel.getImageUrl()="
				+ notificationItemModel.getImageUrl());
		// A big-image request with no image URL, or whose image did not load, falls back to a
		// plain notification, with no style and no actions.
		if (renderType == RenderType.ONE_ARTICLE_BIG_IMAGE) {
			if ((notificationItemModel.getImageUrl() != null)
					&& (notificationItemModel.getImageUrl().length() > 0)
					&& (notificationItemModel.getBitmap() != null)) {
				Logger.log("notogg image");
				NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
				notiStyle.setBigContentTitle(topTitle);
				notiStyle.setSummaryText(subTitle);
				// The bitmap is the one set by populateBitmaps.
				notiStyle.bigPicture(notificationItemModel.getBitmap());
				// Expanded, the large icon is the logo; collapsed, the builder below shows the
				// squared article image instead.
				notiStyle.bigLargeIcon(whiteLisa);

				notification = new NotificationCompat.Builder(context)
						.setContentTitle(topTitle)
						.setContentText(subTitle)
						.setSmallIcon(R.drawable.logo_lisa_white_64)
						.setStyle(notiStyle)
						.setLargeIcon(
								squareBitmap(notificationItemModel.getBitmap()))
						.setContentIntent(pendingIntent)
						.addAction(R.drawable.notif_share, "ПОДЕЛИТЬСЯ",
								shareIntent)
						.addAction(R.drawable.notif_read, "СМОТРЕТЬ",
								pendingIntent).build();

			} else {
				Logger.log("notogg no image");
				// Only this fallback sets a ticker, and it uses a different small-icon resource
				// from the styled branches.
				notification = new NotificationCompat.Builder(context)
						.setContentTitle(topTitle).setContentText(subTitle)
						.setLargeIcon(whiteLisa)
						.setSmallIcon(R.drawable.logo_lisa_white)
						.setContentIntent(pendingIntent).setTicker(subTitle)
						.build();

			}

		} else {

			// Handles ONE_ARTICLE_BIG_TEXT and LATEST_THREE alike: a text notification that keeps
			// the share and read actions.
			NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
			notiStyle.setBigContentTitle(topTitle);
			notiStyle.bigText(subTitle);

			Bitmap textNotifBitmap = whiteLisa;
			if ((notificationItemModel.getImageUrl() != null)
					&& (notificationItemModel.getImageUrl().length() > 0)
					&& (notificationItemModel.getBitmap() != null)) {
				// The article image replaces the app logo as the large icon only when an image URL
				// exists and its image loaded.
				textNotifBitmap = squareBitmap(notificationItemModel.getBitmap());
			}
			notification = new NotificationCompat.Builder(context)
					.setContentTitle(topTitle).setContentText(subTitle)
					.setSmallIcon(R.drawable.logo_lisa_white_64)
					.setStyle(notiStyle).setLargeIcon(textNotifBitmap)
					.setContentIntent(pendingIntent)
					.addAction(R.drawable.notif_share, "ПОДЕЛИТЬСЯ", shareIntent)
					.addAction(R.drawable.notif_read, "СМОТРЕТЬ", pendingIntent)
					.build();

		}

		Date date = new Date();
		SimpleDateFormat df_input = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		String dateStr = df_input.format(date);

		Logger.log("hnpade  mNotificationManager " + context.getPackageName());
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Logger.log("notif9 notify!!");

		// Points at a raw resource through an android.resource URI built from the package name and
		// the resource id.
		notification.sound = Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.levitato_knock);

		// The platform reads the pattern as alternating wait and vibrate times in milliseconds:
		// wait 0, vibrate 100, pause 200, vibrate 300.
		long[] vibrate = new long[4];
		vibrate[0] = 0;
		vibrate[1] = 100;
		vibrate[2] = 200;
		vibrate[3] = 300;
		notification.vibrate = vibrate;
		notification.priority = Notification.PRIORITY_DEFAULT;

		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		// As in the three-article render, this assignment leaves only FLAG_SHOW_LIGHTS set.
		notification.flags = Notification.FLAG_SHOW_LIGHTS;

		// The random part of the id keeps this post from replacing an earlier article
		// notification.
		mNotificationManager.notify(id, notification);
		SupLogger.appendLog("NotificationsCenter.notificate 2");
	}

	/**
	 * Returns a BitmapDrawable's own bitmap object directly, without a copy. Any other drawable is
	 * drawn into a new ARGB_8888 bitmap at its intrinsic size, or into 1x1 when it reports none,
	 * as colour drawables do. A null drawable fails on the size check.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// Drawables start with empty bounds; stretching them to the canvas makes the drawing fill
		// the whole bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
