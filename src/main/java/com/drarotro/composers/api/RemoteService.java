/*
 * Sends JSON requests to a remote API in the background and hands each outcome to a
 * RemoteServiceResults callback. One shared instance holds a single cookie store, bound into one
 * HTTP context, so session cookies set by any response go out with later requests. Most request
 * methods build the ApiRequest through ApiRequestFactory inside a UserRequestWrapper's onHaveUser.
 * Login, registration and suggestions build it and start it at once. Each ApiCaller posts progress
 * start/stop events and runs the HTTP call off the main thread. Back on the main thread it routes
 * the body to onOk, onApiError or onNetworkError, unless a newer request of the same type was
 * sent. A CancelAllRequestsEvent on the default EventBus cancels each caller still registered.
 */
package com.drarotro.composers.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.api.ApiRequest.Type;
import com.drarotro.events.CancelAllRequestsEvent;
import com.drarotro.events.ProgressEvent;
import com.drarotro.models.CriteriaModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.ProgressModel;
import com.drarotro.views.blocks.MyActionBar;
import com.drarotro.views.customs.MyFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

import ru.pelraro.android.mytracker.MyTracker;

public class RemoteService {

	private Context context;
	private MyFragmentActivity myFragmentActivity;
	/**
	 * One store for the whole process: every ApiCaller's client is given this same store, so
	 * cookies from a login response are sent with all later requests.
	 */
	CookieStore cookieStore = new BasicCookieStore();
	/**
	 * Passed to every client.execute call; the constructor binds the cookie store into it, so
	 * cookies are read and written through this context as well.
	 */
	HttpContext localContext = new BasicHttpContext();
	MyActionBar myActionBar;
	/**
	 * Created lazily by getInstance; the constructor is private, so all callers share this one
	 * object and its cookies.
	 */
	private static RemoteService instance;

	/**
	 * Runs once per instance, so the cookie binding happens exactly when the shared instance is
	 * first created.
	 */
	private RemoteService() {
		// Enables cookies
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * Get the Instance for RemoteService
	 * 
	 * @return RemoteService Instance
	 */
	public static RemoteService getInstance() {
		// The first call creates the instance; later calls return that same object.
		if (instance == null) {
			instance = new RemoteService();
		}
		return instance;
	}

	/**
	 * The stored context is used only by getArticleText, so init must be called before that method
	 * or it fails on a null context.
	 */
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Frequently used, get a user from remote server
	 */
	public synchronized void loginUser(
			final RemoteServiceResults remoteServiceResults, String uid,
			boolean skipProgressBar) {
		// Login is sent directly rather than through UserRequestWrapper, and the method is
		// synchronized on the shared instance.
		Logger.log("gunit09");
		MyTracker.trackLoginEvent();
		final ApiRequest apiRequest = ApiRequestFactory
				.getLoginUserRequest(uid);
		new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Registers a new user on the remote server
	 */
	public void registerUser(final RemoteServiceResults remoteServiceResults,
			String userName) {
		Logger.log("gunit09");
		MyTracker.trackRegistrationEvent();
		final ApiRequest apiRequest = ApiRequestFactory
				.getRegisterNewUserRequest(userName);
		// The two-argument ApiCaller constructor leaves skipProgressBar false, so registration
		// always shows the progress indicator.
		new ApiCaller(apiRequest, remoteServiceResults)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getAllFeeds(final RemoteServiceResults remoteServiceResults,
			boolean skipProgressBar) {
		Logger.log("gunit09");
		// The request is built and started only when the wrapper invokes onHaveUser, not when
		// getAllFeeds returns; the same pattern is used by every wrapped method below.
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory
						.getAllFeedsRequest();
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void getTemplates(final RemoteServiceResults remoteServiceResults,
			final List<List<String>> tags, final List<String> templateIds,
			boolean skipProgressBar) {
		Logger.log("gunit09");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory
						.getFeedTemplates(tags, templateIds);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void pushDocs(final RemoteServiceResults remoteServiceResults,
			final List<String> docIds, final Map<String, Object> params,
			boolean skipProgressBar) {
		Logger.log("gunit09");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory
						.getLobbyDocRequest(docIds, params);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void doPeepScan(final RemoteServiceResults remoteServiceResults,
			final String uri, boolean skipProgressBar) {
		Logger.log("gunit09");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory
						.getPeepScanRequest(uri);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void doPeepToStream(
			final RemoteServiceResults remoteServiceResults,
			final String uri, boolean skipProgressBar) {
		Logger.log("gunit09");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory
						.getPeepToStreamRequest(uri);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
	}

	public void doVote(final RemoteServiceResults remoteServiceResults,
			final String articleId, final int vote) {
		Logger.log("gunit09");
		// Passes false to the wrapper and uses the two-argument ApiCaller, so a vote always shows
		// progress.
		new UserRequestWrapper(remoteServiceResults, false) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory.getVoteRequest(
						articleId, vote);
				new ApiCaller(apiRequest, remoteServiceResults)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
	}

	public void getStreams(final RemoteServiceResults remoteServiceResults,
			final List<CriteriaModel> criteriaModels, boolean skipProgressBar) {
		Logger.log("strm9");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("strm9");
				final ApiRequest apiRequest = ApiRequestFactory
						.getStreamsByCritera(criteriaModels);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void updateGcmToken(final RemoteServiceResults remoteServiceResults,
			final String token, boolean skipProgressBar) {
		Logger.log("gcmak updateGcmToken");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gcmak onHaveUser updateGcmToken");
				final ApiRequest apiRequest = ApiRequestFactory
						.getUpdateGcmTokenRequest(token);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void getArticles(final RemoteServiceResults remoteServiceResults,
			final List<String> articleIds, boolean skipProgressBar) {
		Logger.log("strm9");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("strm9");
				final ApiRequest apiRequest = ApiRequestFactory
						.getDocsRequest(articleIds);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void putFeeds(final RemoteServiceResults remoteServiceResults,
			final List<FeedModel> feedModels, boolean skipProgressBar) {
		Logger.log("gunit09");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory
						.putFeeds(feedModels);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
	}

	public void deleteFeeds(final RemoteServiceResults remoteServiceResults,
			final List<FeedModel> feedModels) {
		Logger.log("gunit09");
		// Like doVote, deletion has no skipProgressBar parameter and always shows progress.
		new UserRequestWrapper(remoteServiceResults, false) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				final ApiRequest apiRequest = ApiRequestFactory
						.deleteFeeds(feedModels);
				new ApiCaller(apiRequest, remoteServiceResults)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
	}

	public void getSuggests(final RemoteServiceResults remoteServiceResults,
			final ApiQuery apiQuery, boolean skipProgressBar) {
		Logger.log("gunit09");
		// Suggestions skip UserRequestWrapper and are sent at once.
		Logger.log("gunit09");
		final ApiRequest apiRequest = ApiRequestFactory
				.getSuggestRequest(apiQuery);
		new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getQuery(final RemoteServiceResults remoteServiceResults,
			final List<ApiQuery> apiQueries, boolean skipProgressBar,
			final boolean isFast) {
		Logger.log("gunit09");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				Logger.log("gunit09");
				Logger.log("srv901 skipProgressBar = " + skipProgressBar);
				final ApiRequest apiRequest = ApiRequestFactory
						.getQueryRequest(apiQueries, isFast);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public void resetDate(final RemoteServiceResults remoteServiceResults,
			final List<ApiQuery> apiQueries, boolean skipProgressBar) {
		Logger.log("gunit09");
		new UserRequestWrapper(remoteServiceResults, skipProgressBar) {
			@Override
			public void onHaveUser() {
				// Uses the same factory call as getQuery, with isFast fixed to false.
				final ApiRequest apiRequest = ApiRequestFactory
						.getQueryRequest(apiQueries, false);
				new ApiCaller(apiRequest, remoteServiceResults, skipProgressBar)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}

	public static void longInfo(String str) {
		if (str != null && str.length() > 2000) {
			longInfo(str.substring(2000));
		}
	}

	/**
	 * Reads an asset as one string with IOUtils using the platform default charset. On IOException
	 * the file name itself is returned, so a missing "a.html" yields the text "a.html" instead of
	 * an exception.
	 */
	public String getArticleText(String fileName) {
		AssetManager am = context.getAssets();
		String ret = "";
		InputStream stream = null;
		try {
			stream = am.open(fileName);
			ret = IOUtils.toString(stream);
			IOUtils.closeQuietly(stream);
		} catch (IOException e) {
			e.printStackTrace();
			ret = fileName;
		}
		return ret;
	}

	/**
	 * Lines are joined without separators, so a body "a\nb" becomes "ab". The input stream is
	 * closed after the last line is read.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	// public, because EventBus calls its onEvent methods (CancelAllRequestsEvent) by reflection
	public class ApiCaller extends AsyncTask<Void, Void, String> {

		/**
		 * The two fail flags set in doInBackground choose which callback onPostExecute calls.
		 * skipProgressBar stays false unless the three-argument constructor sets it.
		 */
		private final RemoteServiceResults remoteServiceResults;
		private ApiRequest apiRequest;
		/**
		 * Kept as fields so handleCancel, on the main thread, can abort the request the background
		 * thread is executing.
		 */
		private DefaultHttpClient client;
		/**
		 * Stays null when skipProgressBar is true; the start event and both stop paths send this
		 * same instance.
		 */
		private ProgressModel progressModel;
		private HttpRequestBase httpRequestBase;
		private boolean networkFail = false;
		private boolean apiFail = false;
		private boolean skipProgressBar = false;

		/**
		 * Set at construction, so the elapsedTime logged in onPostExecute includes time spent
		 * queued on the executor.
		 */
		long startTime = System.currentTimeMillis();

		public ApiCaller(ApiRequest apiRequest,
				RemoteServiceResults remoteServiceResults) {
			this.remoteServiceResults = remoteServiceResults;
			this.apiRequest = apiRequest;
			// Registering in the constructor means a cancel event can reach a caller that has not
			// started running yet.
			EventBus.getDefault().register(this);
		}

		public ApiCaller(ApiRequest apiRequest,
				RemoteServiceResults remoteServiceResults,
				boolean skipProgressBar) {
			this.remoteServiceResults = remoteServiceResults;
			this.skipProgressBar = skipProgressBar;
			this.apiRequest = apiRequest;
			EventBus.getDefault().register(this);
		}

		/**
		 * EventBus calls every matching handler method, so the cancel event reaches handleCancel
		 * through each of these methods that applies to the posting thread; only the first call
		 * on the main thread does the cancel, the others return at once.
		 */
		public void onEventMainThread(
				CancelAllRequestsEvent cancelAllRequestsEvent) {
			Logger.log("hht9 CancelAllRequestsEvent onEventMainThread");
			handleCancel(cancelAllRequestsEvent);
		}

		public void onEventBackgroundThread(
				CancelAllRequestsEvent cancelAllRequestsEvent) {
			Logger.log("hht9 CancelAllRequestsEvent onEventBackgroundThread");
			handleCancel(cancelAllRequestsEvent);
		}

		public void onEventAsync(CancelAllRequestsEvent cancelAllRequestsEvent) {
			Logger.log("hht9 CancelAllRequestsEvent onEventAsync");
			handleCancel(cancelAllRequestsEvent);
		}

		/**
		 * Delivered on the posting thread; handleCancel acts on it only when the post came from
		 * the main thread.
		 */
		public void onEvent(CancelAllRequestsEvent cancelAllRequestsEvent) {
			handleCancel(cancelAllRequestsEvent);
		}

		public void handleCancel(CancelAllRequestsEvent cancelAllRequestsEvent) {
			// isCancelled turns repeat deliveries of the same event into no-ops, and the looper
			// check makes background and async deliveries return at once.
			if (isCancelled() || Looper.myLooper() != Looper.getMainLooper()) {
				return;
			}
			Logger.log("strnm CancelAllRequestsEvent cancelAllRequestsEvent.isNotifySubscribers="
					+ cancelAllRequestsEvent.isNotifySubscribers());
			Logger.log("strnm CancelAllRequestsEvent apiRequest="
					+ apiRequest.getType().name());
			// the request may not have been started yet
			if (httpRequestBase != null) {
				httpRequestBase.abort();
			}

			if (cancelAllRequestsEvent.isNotifySubscribers()) {
				Logger.log("strnm onNetworkError  apiRequest="
						+ apiRequest.getType().name());
				remoteServiceResults.onNetworkError("Error apiRequest="
						+ apiRequest.getType().name());
			}
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
			// unregistration and the progress stop event must happen here or they would never
			// happen.
			EventBus.getDefault().unregister(this);
			if (!skipProgressBar) {
				ProgressEvent progressEvent = new ProgressEvent();
				progressEvent.setNeedStop(true);
				progressEvent.setProgressModel(progressModel);
				EventBus.getDefault().post(progressEvent);
			}
			// Restores image loading paused by doInBackground, since this caller's normal
			// completion path will not run.
			if (apiRequest.isPauseImagesDownload()) {
				ImageLoader.getInstance().resume();
			}
			// Interrupts the background thread and suppresses onPostExecute, so no onOk or
			// onApiError follows a cancel.
			cancel(true);
		}

		/**
		 * Runs on the main thread before doInBackground, so the progress start event is posted
		 * before any network work begins.
		 */
		protected void onPreExecute() {
			Logger.log("skipProgressBar " + skipProgressBar);
			if (!skipProgressBar) {
				progressModel = new ProgressModel();
				progressModel.setType(ProgressModel.Type.SIMPLE);
				progressModel.setWhat(apiRequest.getReadableExplanation());
				ProgressEvent progressEvent = new ProgressEvent();
				progressEvent.setNeedStart(true);
				progressEvent.setProgressModel(progressModel);
				EventBus.getDefault().post(progressEvent);
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Logger.log("hht9 isRegistered ="
					+ EventBus.getDefault().isRegistered(this));
			// Both flags are cleared before the request so only this run's outcome reaches
			// onPostExecute.
			networkFail = false;
			apiFail = false;
			InputStream inputStream = null;
			String result = null;
			try {
				if (apiRequest.isPauseImagesDownload()) {
					ImageLoader.getInstance().pause();
				}
				Logger.log("josx start apiRequest="
						+ apiRequest.getType().name());

				// The JSON body is sent as a UTF-8 entity for all four request kinds, GET and
				// DELETE included.
				String url = apiRequest.getUrl();
				String body = apiRequest.getBodyJson().toString();
				Logger.log("drta who=start RemoteService apiRequest="
						+ apiRequest.getType().name());
				Logger.log("drta who=start RemoteService url=" + url);
				Logger.log("drta who=start RemoteService body=" + body);

				// A new client is made per call and shut down afterwards; session state carries
				// over only through the shared cookie store and localContext.
				client = new DefaultHttpClient();
				// Forces cookie compatibility
				client.getParams().setParameter(ClientPNames.COOKIE_POLICY,
						CookiePolicy.BROWSER_COMPATIBILITY);

				// Sets the CookieStore to create the CookieManager which will
				// manage your
				// session cookies
				client.setCookieStore(cookieStore);
				HttpResponse httpResponse = null;
				if (apiRequest.getType() == Type.POST) {
					HttpPost httppost = new HttpPost(url);
					StringEntity jsonStringEntity = new StringEntity(body,
							HTTP.UTF_8);
					httppost.setEntity(jsonStringEntity);
					// Stored before execute blocks, so a cancel arriving during the call can abort
					// this exact request.
					httpRequestBase = httppost;
					httpResponse = client.execute(httppost, localContext);
				} else if (apiRequest.getType() == Type.GET) {
					HttpGetWithEntity httpGet = new HttpGetWithEntity();
					httpGet.setURI(URI.create(url));
					StringEntity jsonStringEntity = new StringEntity(body,
							HTTP.UTF_8);
					httpGet.setEntity(jsonStringEntity);
					httpRequestBase = httpGet;
					httpResponse = client.execute(httpGet, localContext);
				} else if (apiRequest.getType() == Type.PUT) {
					HttpPut httpPut = new HttpPut(url);
					StringEntity jsonStringEntity = new StringEntity(body,
							HTTP.UTF_8);
					httpPut.setEntity(jsonStringEntity);
					httpRequestBase = httpPut;
					httpResponse = client.execute(httpPut, localContext);
				} else if (apiRequest.getType() == Type.DELETE) {
					HttpDeleteWithBody httpDeleteWithBody = new HttpDeleteWithBody(
							url);
					StringEntity jsonStringEntity = new StringEntity(body,
							HTTP.UTF_8);
					httpDeleteWithBody.setEntity(jsonStringEntity);
					httpRequestBase = httpDeleteWithBody;
					httpResponse = client.execute(httpDeleteWithBody,
							localContext);
				}

				// The body is read whatever the status, so a non-200 response body becomes the
				// payload passed to onApiError.
				inputStream = httpResponse.getEntity().getContent();
				int status = httpResponse.getStatusLine().getStatusCode();
				Header[] headers = httpResponse.getAllHeaders();
				for (Header header : headers) {
					Logger.log("cookie9 header.getName()= " + header.getName());
					// session cookie values are not written to the log
					if (!"Set-Cookie".equalsIgnoreCase(header.getName())) {
						Logger.log("cookie9 header.getValue()= "
								+ header.getValue());
					}
				}
				// For example a 404 with a JSON error body sets apiFail only, and that body still
				// reaches onApiError.
				if (status != HttpStatus.SC_OK) {
					apiFail = true;
				}
				if (inputStream != null) {
					// convert inputstream to string
					result = convertInputStreamToString(inputStream);
				} else {
					// Both flags are set, but onPostExecute checks networkFail first, so this case
					// calls onNetworkError with "Did not work!".
					networkFail = true;
					apiFail = true;
					result = "Did not work!";
				}

			} catch (IOException e) {
				// result stays null on these paths, so onNetworkError receives null.
				Logger.log("niakl exception = e" + e.getMessage());
				networkFail = true;
			} catch (IllegalStateException e) {
				Logger.log("niakl exception = e" + e.getMessage());
				networkFail = true;
			}
			// Runs after success and after the caught exceptions alike, releasing this per-call
			// client's connections.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}

			// Resumes image loading on both the success and the caught-failure paths, matching the
			// pause at the start.
			if (apiRequest.isPauseImagesDownload()) {
				ImageLoader.getInstance().resume();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			long stopTime = System.currentTimeMillis();
			long elapsedTime = stopTime - startTime;
			Logger.log("imgm elapsedTime=" + elapsedTime);
			Logger.log("drta result=" + result);
			super.onPostExecute(result);
			// Unregistering here keeps a later CancelAllRequestsEvent from acting on a caller that
			// has already finished.
			EventBus.getDefault().unregister(this);
			if (!skipProgressBar) {
				ProgressEvent progressEvent = new ProgressEvent();
				progressEvent.setNeedStop(true);
				progressEvent.setProgressModel(progressModel);
				EventBus.getDefault().post(progressEvent);
			}

			// Order of precedence: network failure, then API failure, then success; exactly one
			// callback is considered.
			if (networkFail) {
				Logger.log("josx networkFail  apiRequest="
						+ apiRequest.getType().name());
				// Stale responses are dropped: if latestSends holds 200 for this request type and
				// this request's timeSended is 100, only the skip message is logged and no
				// callback runs.
				if (apiRequest.getTimeSended() >= ApiRequest.latestSends.get(
						apiRequest.getRequestType()).longValue()) {
					Logger.log("hht9 time ok  apiRequest="
							+ apiRequest.getType().name());
					// Offline mode is switched on only for a network failure that passes the
					// staleness check.
					SettingsProvider.getInstance().setOffLineMode(true);
					remoteServiceResults.onNetworkError(result);
				} else {
					Logger.log("hht9 Skipped as old request  apiRequest="
							+ apiRequest.getType().name());
				}
			} else if (apiFail) {
				Logger.log("josx apiFail  apiRequest="
						+ apiRequest.getType().name());
				if (apiRequest.getTimeSended() >= ApiRequest.latestSends.get(
						apiRequest.getRequestType()).longValue()) {
					Logger.log("hht9 time ok  apiRequest="
							+ apiRequest.getType().name());
					remoteServiceResults.onApiError(result);
				} else {
					Logger.log("hht9 Skipped as old request apiRequest="
							+ apiRequest.getType().name());
				}
			} else {
				Logger.log("josx Ok  apiRequest=" + apiRequest.getType().name());

				// The same staleness rule applies to success, so only a response at least as new
				// as the latest send reaches onOk.
				if (apiRequest.getTimeSended() >= ApiRequest.latestSends.get(
						apiRequest.getRequestType()).longValue()) {
					Logger.log("hht9 time ok  apiRequest="
							+ apiRequest.getType().name());
					remoteServiceResults.onOk(result);
				} else {
					Logger.log("hht9 Skipped as old request apiRequest="
							+ apiRequest.getType().name());
				}
			}
		}
	}

}
