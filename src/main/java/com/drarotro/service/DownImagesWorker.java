/*
 * Finds images and gifs referenced by the articles the database lists as still to download, and
 * fetches each through Universal Image Loader unless it is already in the loader's disk cache. run
 * lets only one instance work at a time, holds a wake lock and registers on EventBus so that a
 * CancelAllRequestsEvent sets stoppedExternally. That flag is checked between collection passes,
 * before each download and inside the loader callbacks. startDownloadImages collects ids into sets
 * and then calls downloadImages, which resets the counters and calls downloadImage per id. Every
 * counted completion raises executedImgs, and updateImgProgress posts a stop event once it equals
 * totalImgs.
 */
package com.drarotro.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.view.View;

import com.drarotro.common.ConnectivityMeasure;
import com.drarotro.common.ImageUrlsProvider;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.ProgressEvent;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ProgressModel;
import com.drarotro.views.fragments.article.ArticleViewComposer;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownImagesWorker implements Runnable {
	PowerManager.WakeLock wakeLock;
	private Context context;
	private final File cacheDir;
	private PowerManager powerManager;
	private boolean stoppedExternally = false;
	/**
	 * totalImgs is set once per batch and executedImgs counts finished, skipped, cached or failed
	 * ids, while startedImgs is only written to the log.
	 */
	private int executedImgs, totalImgs, startedImgs;
	private static final AtomicBoolean running = new AtomicBoolean();
	HashCodeFileNameGenerator hashCodeFileNameGenerator = new HashCodeFileNameGenerator();

	public DownImagesWorker(Context context, File cacheDir, PowerManager powerManager, PowerManager.WakeLock wakeLock) {
		// A lock passed in is used as is, so the caller and this worker share one lock, and a new
		// lock is made only when none is given.
		if (wakeLock != null) {
			this.wakeLock = wakeLock;
		} else if (powerManager!=null) {
			this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
		}
		this.context = context;
		this.cacheDir = cacheDir;
		this.powerManager = powerManager;
	}
	public void run() {
		Logger.log("fofoo DownImagesWorker GOGOGGO!!!");
		Logger.log("fofoo try RUN");
		// A second worker arriving while one runs returns without touching the lock or EventBus.
		if (running.compareAndSet(false, true)) {
			try {
				Logger.log("fofoo wakeLock.acquire()");
				wakeLock.acquire();
				// Registration comes before collection so a cancel posted during collection or
				// downloading is received.
				EventBus.getDefault().register(this);
				startDownloadImages();
			} catch (Exception e) {
				Logger.log("fofoo Exception e="+e.getMessage());
			} finally {
				Logger.log("fofoo finally");
				EventBus.getDefault().unregister(this);
				running.set(false);
				wakeLock.release();
			}
			Logger.log("fofoo DownImagesWorker DONE ALL!!!", true);
		} else {
			Logger.log("SKIPPED");
		}
	}

	public synchronized void addExecutedImages() {
		executedImgs++;
	}
	private void startDownloadImages() {
		Logger.log("");
		// Reset so that a cancel received in an earlier run does not stop this one.
		stoppedExternally=false;
		boolean doDownload = true;
        // Sets, so an id referenced by several articles is queued once, e.g. two articles sharing
        // one main image give one download.
        Set<String> gifsToDown = new HashSet<>();
        Set<String> imgsToDown = new HashSet<>();
		ProgressModel  progressModel = new ProgressModel();
		progressModel.setDetails("Ищу картинки в статьях");
		progressModel.setType(ProgressModel.Type.SIMPLE);
		sendProgress(progressModel);

		// Each article is marked downloaded once its ids are collected, or once collecting them
		// has thrown (a missing or broken article), so getArticlesToDownload returns fewer ids on
		// each pass.
		while (doDownload && !stoppedExternally) {
			List<String> articleIds = com.drarotro.composers.db.DBService.getInstance().getArticlesToDownload();
			if (articleIds.size() > 0) {
				for (String aid : articleIds) {
					try {
						ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(aid, "");
						Logger.log("rtyadc parsing articleModel=" + articleModel.getTitle()+" aid="+aid);
                        Map<String, List<String>> lists = getImagesToDowload(aid);
                        // Both keys are always put by getImagesToDowload, so these lookups return
                        // lists, possibly empty.
                        imgsToDown.addAll(lists.get("images"));
                        gifsToDown.addAll(lists.get("gifs"));
					} catch (Exception e) {}
					com.drarotro.composers.db.DBService.getInstance().setArticleDownloaded(aid);
				}
			} else {
				doDownload = false;
			}
		}
		// Ends the "searching" progress before any download starts, and is posted even when
		// nothing was found.
		sendStop(progressModel);
		if (gifsToDown.size()>0 || imgsToDown.size()>0) {
			downloadImages(imgsToDown, gifsToDown);
		}
	}

    /**
     * Builds one list for still images and one for gifs from three sources: the article's main
     * image and gif fields, the "body" array of its presented JSON string, and its images list.
     * Duplicates within the lists are kept, since the caller's sets remove them.
     */
    Map<String, List<String>> getImagesToDowload(String artileId) {
		ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(artileId, "down");
		List<String> images = new ArrayList<>();
        List<String> gifs = new ArrayList<>();
        Map <String, List<String>> ret = new HashMap<>();
        ret.put("images", images);
        ret.put("gifs", gifs);

		if (articleModel.getMainImage() != null) {
			images.add(articleModel.getMainImage());
		}
        if (articleModel.get_imageGif() != null && articleModel.get_imageGif().length()>0) {
            gifs.add(articleModel.get_imageGif());
        }
		JSONArray presentedBody = null;
        // The string is parsed only when no presented JSON object is already set, so otherwise
        // only the fields and the images list contribute.
        if (articleModel.getPresentedJsonObject() == null) {
			try {
                if (articleModel.getPresentedJsonString()!=null && articleModel.getPresentedJsonString().length()>0) {
					// The first character of the stored string is dropped before parsing, and any
					// parse error leaves presentedBody null.
					JSONObject rawResponseObject = new JSONObject(articleModel.getPresentedJsonString().substring(1));
					presentedBody = rawResponseObject.getJSONArray("body");
				}
			} catch (Exception e) {
			}
		}
		if (presentedBody != null) {
			for (int i = 0; i < presentedBody.length(); i++) {
				JSONObject entryObject = null;
				try {
					entryObject = presentedBody.getJSONObject(i);
					String name = null;
                    String src = null;
					String type = null;
					Logger.log("imgm parse entryObject=" + entryObject.toString());
					if (entryObject.has("name")) {
						name = entryObject.getString("name");

						Logger.log("imgm parse name=" + name);
					}
					if (entryObject.has("src")) {
						src = entryObject.getString("src");
						Logger.log("imgm parse src=" + src);
					}
					if (entryObject.has("type")) {
						type = entryObject.getString("type");
						Logger.log("imgm parse type=" + type);
					}
					// Only entries whose name equals ArticleViewComposer.NAME_IMG and that have a
					// src count, e.g. one with type "gif" goes to gifs, while one with any other
					// or no type goes to images.
					if (name != null && name.equals(ArticleViewComposer.NAME_IMG) && src != null) {
                        if (type!=null && type.equals("gif")) {
                            gifs.add(src);
                        } else {
                            images.add(src);
                        }
					}
				} catch (JSONException e1) {
				}
			}
		}
        if (articleModel.get_images()!=null && articleModel.get_images().size()>0) {
            for (String imageIdImg : articleModel.get_images()) {
                images.add(imageIdImg);
            }
        }
		return ret;
	}

    /**
     * Still images are processed before gifs, all sharing one ProgressModel whose details are
     * rewritten on each completion.
     */
    public void downloadImages(Set<String> imageIds, Set<String> gifIds) {
		ProgressModel progressModel = new ProgressModel();
		progressModel.setType(ProgressModel.Type.SIMPLE);
		progressModel.setWhat("Качаю картинки.");
		progressModel.setDetails("");
		Logger.log("rtyadc imageIds.size=" + imageIds.size());
		Logger.log("rtyadc gifIds.size=" + gifIds.size());
		startedImgs = 0;
		// The total counts every id before any skip, so each path in downloadImage must count once
		// for the stop event to fire, e.g. 3 images and 2 gifs give 5.
		totalImgs = imageIds.size()+gifIds.size();
		executedImgs = 0;
		Logger.log("rtyadc totalImgs=" + totalImgs + " executedImgs=" + executedImgs + " startedImgs="+startedImgs);
		for (String imageId : imageIds) {
			Logger.log("rtyadc imageId=" + imageId);
			// After a cancel, the remaining ids are only logged and never requested.
			if (!stoppedExternally) {
				try {
					downloadImage(ImageUrlsProvider.getBigImage(imageId), progressModel);
				} catch (Exception e) {
					Logger.log("fofoo Exception e=" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
        for (String gifId : gifIds) {
            Logger.log("rtyadc gifId=" + gifId);
            if (!stoppedExternally) {
                try {
                    downloadImage(ImageUrlsProvider.getGifImage(gifId), progressModel);
                } catch (Exception e) {
                    Logger.log("fofoo Exception e=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
	}

	private void sendProgress(ProgressModel progressModel) {
		ProgressEvent progressEvent = new ProgressEvent();
		progressEvent.setNeedStart(true);
		progressEvent.setProgressModel(progressModel);
		EventBus.getDefault().post(progressEvent);
	}

	private void sendStop(ProgressModel progressModel) {
		ProgressEvent progressEvent = new ProgressEvent();
		progressEvent.setNeedStop(true);
		progressEvent.setProgressModel(progressModel);
		EventBus.getDefault().post(progressEvent);
	}

	/**
	 * Under EventBus's method naming, this handler runs on a background thread and onEvent on the
	 * posting thread, and either one sets the flag.
	 */
	public void onEventBackgroundThread(CancelAllRequestsEvent cancelAllRequestsEvent) {
		Logger.log("strnm onEventBackgroundThread CancelAllRequestsEvent");
		stoppedExternally = true;
	}
	public void onEvent(CancelAllRequestsEvent cancelAllRequestsEvent) {
		Logger.log("strnm onEvent CancelAllRequestsEvent");
		stoppedExternally = true;
	}

	/**
	 * With totalImgs 2, the first completion posts a progress event and the second posts the stop
	 * event.
	 */
	private void updateImgProgress(ProgressModel progressModel) {
		if (totalImgs==executedImgs) {
			sendStop(progressModel);
		} else {
			sendProgress(progressModel);
		}
	}
	/**
	 * Counts the id at most once on each path: skipped for lack of WiFi, found in cache, or thrown
	 * here are counted before returning, while a queued load is counted in its loader callback.
	 */
	public void downloadImage(final String url, final ProgressModel progressModel) {
		Logger.log("fofoo url="+url);
		try {

			// Checked per image, so a connection change in the middle of a batch affects only the
			// images that follow.
			if (SettingsProvider.getInstance().isSkipImageDownloadIfNoWiFi() && !ConnectivityMeasure.isConnectedWifi(context)) {
				Logger.log("tyuei NOT WIFI SKIIIP!");
				addExecutedImages();
				Logger.log(" totalImgs=" + totalImgs + " executedImgs=" + executedImgs + " startedImgs=" + startedImgs);
				progressModel.setDetails("Пропускаем потому что не WiFi! Выкачено "+executedImgs+", всего "+totalImgs);
				updateImgProgress(progressModel);
				return;
			}
			// A null result means the loader's disk cache has no file for this URL, so a network
			// load is started.
			File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			if (file==null) {
				Logger.log("fofoo NOT IN CACHE url="+url);
				ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						Logger.log("fofoo onLoadingStarted url="+s);
						// Started loads are only logged and do not count toward completion.
						startedImgs = startedImgs + 1;
						Logger.log("rtyadc totalImgs=" + totalImgs + " executedImgs=" + executedImgs + " startedImgs="+startedImgs);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						Logger.log("strnm fofoo onLoadingFailed url="+s);
						// Once cancelled, the callbacks neither count nor post progress, so no
						// stop event comes from them.
						if (!stoppedExternally) {
							addExecutedImages();
							Logger.log(" totalImgs=" + totalImgs + " executedImgs=" + executedImgs + " startedImgs=" + startedImgs);
							progressModel.setDetails("Ошибка загрузки! Выкачено "+executedImgs+", всего "+totalImgs);
							updateImgProgress(progressModel);
						}
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						Logger.log("strnm fofoo onLoadingComplete url="+s);
						if (!stoppedExternally) {
							addExecutedImages();
							Logger.log("rtyadc totalImgs=" + totalImgs + " executedImgs=" + executedImgs + " startedImgs=" + startedImgs);
							progressModel.setDetails("Загружено! Выкачено "+executedImgs+", всего "+totalImgs);
							updateImgProgress(progressModel);
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						Logger.log("strnm fofoo onLoadingCancelled url="+s);
						if (!stoppedExternally) {
							addExecutedImages();
							Logger.log("rtyadc totalImgs=" + totalImgs + " executedImgs=" + executedImgs + " startedImgs=" + startedImgs);
							progressModel.setDetails("Отменена загрузка! Выкачено "+executedImgs+", всего "+totalImgs);
							updateImgProgress(progressModel);
						}
					}
				});
			} else {
				// A cached image counts even after a cancel, but progress is posted only when not
				// cancelled.
				startedImgs = startedImgs+1;
				addExecutedImages();
				Logger.log("strnm rtyadc totalImgs=" + totalImgs + " executedImgs=" + executedImgs + " startedImgs="+startedImgs);
				if (!stoppedExternally) {
					progressModel.setDetails("Уже в кэше! Выкачено "+executedImgs+", всего "+totalImgs);
					updateImgProgress(progressModel);
				}
			}
		} catch (Exception e) {
			Logger.log("strnm Exception e="+e.getMessage());
			// An exception is counted as finished so the total can still be reached.
			if (!stoppedExternally) {
				addExecutedImages();
				Logger.log("rtyadc Exception totalImgs=" + totalImgs + " executedImgs=" + executedImgs);
				progressModel.setDetails("Ошибка! Выкачено "+executedImgs+", всего "+totalImgs);
				updateImgProgress(progressModel);
			}
		}
		Logger.log("done");
	}
}
