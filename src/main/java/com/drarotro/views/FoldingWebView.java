/*
 * Hosts a WebView for one article under a bar of browser controls, and loads the article's URL
 * only when asked. The constructor inflates the layout, wires the buttons and the address field,
 * and creates the web view showing a placeholder page. The real URL loads on the first
 * setFoldFactor call, or earlier through loadUrlExternalCall. The urlLoadingStarted flag makes
 * sure that load starts only once. When the fold reaches zero, or a page finishes loading, the
 * view searches the page for the article's scroll text. The back button hands control to the
 * ArticleView given through setArticleView.
 */
package com.drarotro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.ArticlesComposer;
import com.drarotro.models.ArticleModel;
import com.drarotro.views.customs.ExtWebView;
import com.drarotro.views.fragments.article.ArticleView;

import java.util.Timer;
import java.util.TimerTask;

public class FoldingWebView extends LinearLayout {

	private final RelativeLayout webViewHolder;
	private final RelativeLayout webControlHolder;
	/**
	 * The last fold factor passed to setFoldFactor, starting at 0. Comparing it with the new value
	 * detects the fold closing from a positive value to zero.
	 */
	private float foldFactorOld;
	/**
	 * Set after the fold-triggered search runs, so that search happens at most once for this view.
	 */
	private boolean finderWorked = false;

	ImageButton actionBarBackWebButton;
	ImageButton actionBarRefreshWebButton;
	ImageButton actionBarStopWebButton;
	ImageButton actionBarMenuWebButton;
	ImageButton clearTextPrise;
	ExtWebView webView;
	Context context;
	Bundle savedInstanceState;
	enum Type {
		MENU_SHOWED, MENU_HIDED
	};
	/**
	 * Current state of the control bar, which the menu button flips.
	 */
	Type curState;

	ProgressBar progressBar1;

	private final EditText webUrlAddress;
	String articleId;
	/**
	 * parentWidth and parentHeight are recorded in onMeasure. parentHeight is passed on to the web
	 * view's fold handling.
	 */
	int parentWidth;
	int parentHeight;

	/**
	 * True once the real URL load has begun, either passed in by the constructor or set by
	 * setFoldFactor or loadUrlExternalCall. It stops a second loadUrl(url).
	 */
	private boolean urlLoadingStarted = false;

	String url;

	private ArticleView articleView;

	public FoldingWebView(final Context _context, Bundle _savedInstanceState, boolean _urlLoadingStarted, String _url, String articleId) {

		super(_context);

		context = _context;
		this.articleId = articleId;

		this.url = _url;
		this.urlLoadingStarted = _urlLoadingStarted;
		savedInstanceState = _savedInstanceState;

		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.folding_web_view, this, true);

		webViewHolder = (RelativeLayout) findViewById(R.id.webViewHolder);
		webControlHolder = (RelativeLayout) findViewById(R.id.webControlHolder);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		actionBarBackWebButton = (ImageButton) findViewById(R.id.actionBarBackWebButton);
		actionBarRefreshWebButton = (ImageButton) findViewById(R.id.actionBarRefreshWebButton);
		actionBarStopWebButton = (ImageButton) findViewById(R.id.actionBarStopWebButton);
		actionBarMenuWebButton = (ImageButton) findViewById(R.id.actionBarMenuWebButton);
		clearTextPrise = (ImageButton) findViewById(R.id.clearTextPrise);

		webUrlAddress = (EditText) findViewById(R.id.webUrlAddress);

		// The bar starts collapsed, with only the back and menu buttons visible.
		setState(Type.MENU_HIDED);

		Logger.log("goppac");

		// On restore, the web view is rebuilt from the saved bundle only if a load had already
		// started. It is set up by initWebView first, so the later initWebView call skips it.
		if (savedInstanceState != null && urlLoadingStarted) {
			Logger.log("goppac savedInstanceState!=null");
			initWebView();
			webView.restoreState(savedInstanceState);
		}

		actionBarMenuWebButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (curState == Type.MENU_HIDED) {
					setState(Type.MENU_SHOWED);
				} else {
					setState(Type.MENU_HIDED);
				}

			}
		});

		actionBarRefreshWebButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// onPageStarted keeps the address field in sync with the current page. So unless
				// the field was edited, this reloads the current page.
				webView.loadUrl(webUrlAddress.getText().toString());
			}
		});

		actionBarBackWebButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				articleView.forceHideWeb();
			}
		});

		actionBarStopWebButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				webView.stopLoading();
			}
		});

		clearTextPrise.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				webUrlAddress.setText("");
			}
		});

		webUrlAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
		webUrlAddress
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning false leaves the editor event unconsumed even after starting
						// the load.
						if (actionId == EditorInfo.IME_ACTION_DONE)
							webView.loadUrl(webUrlAddress.getText().toString());
						return false;
					}
				});

		// Creates the web view here unless the restore branch above already did.
		initWebView();

		setOrientation(VERTICAL);
	}

	/**
	 * Drops held references. The progress callback checks progressBar1 for null, so progress
	 * events that arrive afterwards are ignored.
	 */
	public void clearAll() {
		articleView = null;
		progressBar1 = null;
		context = null;
		savedInstanceState = null;
	}

	/**
	 * Does nothing once webView exists, so it can be called from the constructor, setFoldFactor
	 * and loadUrlExternalCall without creating a second view. The new view shows a placeholder,
	 * has JavaScript enabled, drives the progress bar and fills the address field.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void initWebView() {
		if (webView == null) {
			Logger.log("goppac");
			webView = new ExtWebView(context);
			webViewHolder.addView(webView);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			getContext();

			// placeholder page shown until the article url is loaded
			try {
				webView.loadDataWithBaseURL(
						"",
						"<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\"><HTML><BODY>"
								+ "<div style=\"position: absolute;top: 50%;width: 100%;text-align: center;font-family: arial;color: #C5BFBF;\">"
								+ "loading..."
								+ "<br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/>"
								+ "</div></BODY></HTML>",
						"text/html", "utf-8", "");
			} catch (Exception e) {
			}
			WebSettings webSettings = webView.getSettings();

			webSettings.setJavaScriptEnabled(true);

			webView.setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int progress) {
					// Progress below 100 shows the bar if it is hidden, and 100 hides it. For
					// example, 40 shows the bar at 40, and a later 100 hides it.
					if (progressBar1 != null) {
						if (progress < 100
								&& progressBar1.getVisibility() == GONE) {
							progressBar1.setVisibility(VISIBLE);
						}
						progressBar1.setProgress(progress);
						if (progress == 100) {
							progressBar1.setVisibility(GONE);
						}
					}
				};
			});

			webView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url,
						android.graphics.Bitmap favicon) {
					// Keeps the address field showing the page being loaded, which the refresh
					// button and the Done action read back.
					webUrlAddress.setText(url);
				}

				@SuppressLint("NewApi")
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// The article is looked up again on every finished page, so the search text
					// comes from the article's current state.
					ArticleModel articleModel = ArticlesComposer.getInstance()
							.getArticle(articleId, "");

					Logger.log("FINISHED! foldFactorOld=" + foldFactorOld);

					if (articleModel.getScrollText() != null) {
						Logger.log("vmk9 OMG SCROLL! articleModel="
								+ articleModel.getScrollText());
						// The search runs only while the web view reports no scroll, so a position
						// the user has chosen is not overridden.
						if (!webView.isWasScrolled()) {
							// findAllAsync is used on API 16 and up, and the synchronous findAll
							// on older versions.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
								webView.findAllAsync(articleModel
										.getScrollText());

							} else {
								webView.findAll(articleModel.getScrollText());
							}

						}
					}
				}
			});
		}
	}

	/**
	 * Resets every control to GONE. The colour 0xffffff has an alpha of 0, so the bar background
	 * becomes fully transparent.
	 */
	private void hideAll() {
		actionBarBackWebButton.setVisibility(GONE);
		actionBarRefreshWebButton.setVisibility(GONE);
		actionBarStopWebButton.setVisibility(GONE);
		actionBarMenuWebButton.setVisibility(GONE);
		clearTextPrise.setVisibility(GONE);
		webUrlAddress.setVisibility(GONE);
		webControlHolder.setBackgroundColor(0xffffff);

	}

	/**
	 * The hidden state shows only the back and menu buttons. The shown state shows all six
	 * controls on white at alpha 0xC9, which is 201 of 255. curState is stored last so the menu
	 * toggle reads the state just applied.
	 */
	public void setState(Type _state) {
		hideAll();
		if (_state == Type.MENU_SHOWED) {

			actionBarBackWebButton.setVisibility(VISIBLE);
			actionBarRefreshWebButton.setVisibility(VISIBLE);
			actionBarStopWebButton.setVisibility(VISIBLE);
			actionBarMenuWebButton.setVisibility(VISIBLE);
			webUrlAddress.setVisibility(VISIBLE);
			clearTextPrise.setVisibility(VISIBLE);
			webControlHolder.setBackgroundColor(0xC9FFFFFF);

		} else if (_state == Type.MENU_HIDED) {

			actionBarBackWebButton.setVisibility(VISIBLE);
			actionBarMenuWebButton.setVisibility(VISIBLE);
		}

		curState = _state;
	}

	public void callAsynchronousTask() {
		final Handler handler = new Handler();
		Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 1000);
	}

	@Override
	protected void onAttachedToWindow() {

	}

	/**
	 * The first call starts the URL load if nothing has started it yet. The search runs only when
	 * the fold moves from positive to zero. For example, 0.4 followed by 0 searches, but a later 0
	 * does not, because finderWorked is now set and foldFactorOld is 0.
	 */
	@SuppressLint("NewApi")
	public void setFoldFactor(float foldFactor) {

		Logger.log("ghn init foldFactorOld=" + foldFactorOld);
		if (!urlLoadingStarted) {
			Logger.log("ghn init 3 ");

			urlLoadingStarted = true;
			initWebView();
			webView.loadUrl(url);
		}

		if (foldFactorOld > 0 && foldFactor == 0 && !finderWorked) {
			Logger.log("vmk9 OMG LETS FIND!");

			ArticleModel articleModel = ArticlesComposer.getInstance()
					.getArticle(articleId, "");

			Logger.log("vmk9 OMG SCROLL! articleModel="
					+ articleModel.getScrollText());

			// An article without scroll text has nothing to search for.
			if (articleModel.getScrollText() != null) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					webView.findAllAsync(articleModel.getScrollText());

				} else {
					webView.findAll(articleModel.getScrollText());
				}
			}
			finderWorked = true;
		}
		// This must be stored after the comparison above, which needs the previous value.
		foldFactorOld = foldFactor;

		if (webView != null) {
		}

		// parentHeight is the last measured height, and it is 0 if the view has not been measured
		// yet.
		webView.setCurFold(foldFactor, parentHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Records the sizes given by the parent before the normal measuring runs.
		parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public ExtWebView getWebView() {
		return webView;
	}

	/**
	 * Starts the URL load early only when no load has started, offline mode is off and the device
	 * is on Wi-Fi. Otherwise loading waits for setFoldFactor.
	 */
	public void loadUrlExternalCall() {
		Logger.log("ldn9 url=" + url);
		if (!urlLoadingStarted
				&& !SettingsProvider.getInstance().isOffLineMode()
				&& SettingsProvider.getInstance().isWiFi()) {
			urlLoadingStarted = true;
			Logger.log("vnm9 init");
			initWebView();
			Logger.log("vnm9 load");
			webView.loadUrl(url);
		}
	}

	public void stopWebView() {
	}

	public ArticleView getArticleView() {
		return articleView;
	}

	public void setArticleView(ArticleView articleView) {
		this.articleView = articleView;
	}

	/**
	 * Exposes the flag that the constructor takes back in, which decides whether a saved bundle is
	 * restored into a freshly built web view.
	 */
	public boolean isUrlLoadingStarted() {
		return urlLoadingStarted;
	}
}
