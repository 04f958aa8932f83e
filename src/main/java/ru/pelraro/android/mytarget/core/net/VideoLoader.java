/*
 * Downloads a video over HTTP in the background and reports the resulting file path to one
 * VideoLoadListener. loadVideo() detaches any earlier download task, creates an HttpDownloadTask
 * wired to the internal completion callback and runs it through AsyncTaskRunner, keeping the
 * context for retries. The callback ignores tasks that are no longer current, reruns a failed
 * current task based on its attempt count, and otherwise clears the task and reports its path.
 */
package ru.pelraro.android.mytarget.core.net;

import android.content.Context;
import android.os.Build;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.async.AsyncRequest;
import ru.pelraro.android.mytarget.core.async.AsyncRequest.AsyncRequestListener;
import ru.pelraro.android.mytarget.core.async.AsyncTaskRunner;
import ru.pelraro.android.mytarget.core.async.http.HttpDownloadTask;

public final class VideoLoader
{
	private HttpDownloadTask	downloadTask;

	private VideoLoadListener	listener;
	private Context				context;

	public void setListener(final VideoLoadListener listener)
	{
		this.listener = listener;
	}

	/*
	 * Загрузка видео.
	 */
	public void loadVideo(final String url, final Context context)
	{
		// Detaching the old task's listener keeps its late completion from reaching
		// downloadCallback. Clearing the field makes the check below build a fresh task for this
		// URL.
		if (this.downloadTask != null)
		{
			this.downloadTask.setListener(null);
			this.downloadTask = null;
		}

		// Kept for the retry in downloadCallback, which runs after this call returns.
		this.context = context;

		// below API 14 an empty path is reported
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (listener != null)
			{
				listener.onVideoLoaded("");
			}
			return;
		}

		if (this.downloadTask == null || !this.downloadTask.getUrl().equals(url))
		{
			HttpDownloadTask dl = new HttpDownloadTask(url);
			dl.setListener(downloadCallback);
			this.downloadTask = dl;
		}

		if (this.downloadTask == null)
		{
			if (listener != null)
			{
				listener.onVideoLoaded("");
			}
			return;
		}

		if (this.downloadTask != null)
		{
			AsyncTaskRunner.execute(this.downloadTask, context);
		}
	}

	/**
	 * A finished task that is not the current one is detached and dropped, so only the latest
	 * loadVideo() call reports. After success or the last failed attempt the field is cleared, and
	 * that null is the signal to report dataTask.getPath(), so a failed download also ends in a
	 * listener call.
	 */
	private AsyncRequestListener	downloadCallback	= (new AsyncRequestListener()
														{
															@Override
															public void onRequestComplete(AsyncRequest task)
															{
																HttpDownloadTask dataTask = (HttpDownloadTask) task;
																if (!downloadTask.equals(dataTask))
																{
																	dataTask.setListener(null);
																}
																else
																{
																	if (dataTask.isSuccessful())
																	{
																		dataTask.setListener(null);
																		VideoLoader.this.downloadTask = null;
																	}
																	// retry while fewer than two attempts were made
																	else if (dataTask.getAttemptCount() < 2)
																	{
																		AsyncTaskRunner.execute(dataTask, VideoLoader.this.context);
																	}
																	else
																	{
																		dataTask.setListener(null);
																		VideoLoader.this.downloadTask = null;
																	}
																	if (VideoLoader.this.downloadTask == null)
																	{
																		final String path = dataTask.getPath();
																		Tracer.d("VIDEO LOADED, path = " + path);
																		if (listener != null)
																		{
																			listener.onVideoLoaded(dataTask.getPath());
																		}
																	}
																}
															}
														});

	/**
	 * Receives the downloaded file path, or an empty string on platforms below API 14.
	 */
	public interface VideoLoadListener
	{
		public void onVideoLoaded(String path);
	}
}
