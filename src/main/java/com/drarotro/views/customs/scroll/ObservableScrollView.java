/*
 * A ScrollView that stores an upper and a bottom GoBackAnimator and a consume-event flag set by
 * callers. It can push its first child and the upper animator down by a top offset unless
 * disableActionBarControl is set. Each constructor runs doStuff, which adds a one-shot global
 * layout listener. On detach the view unregisters from the default EventBus before the ScrollView
 * teardown.
 */
package com.drarotro.views.customs.scroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drarotro.views.blocks.GoBackAnimator;

import de.greenrobot.event.EventBus;

/**
 * ScrollView that shifts its content and refresh animator by a top
 * offset.
 */
public class ObservableScrollView extends ScrollView {
	Context context;
	int curScroll;
	private boolean consumeEvent = true;
	GoBackAnimator goBackAnimator;
	GoBackAnimator goBackAnimatorBottom;
	float touchDown = 0;
	int prevTopDiff = 0;
	private boolean disableActionBarControl;

	public interface OnEndScrollListener {
		void onEndScroll();
	}

	public ObservableScrollView(Context context) {
		super(context);
		this.context = context;
		doStuff();
	}

	@SuppressWarnings({ "unused" })
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		doStuff();
	}

	@SuppressWarnings({ "unused" })
	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.consumeEvent = true;
		doStuff();
	}

	@SuppressLint("NewApi")
	private void doStuff() {
		// Not registered on EventBus: the class has no onEvent method, and EventBus refuses to
		// register such a subscriber. The unregister on detach only logs a warning.

		ViewTreeObserver vto = getViewTreeObserver();
		// On the first global layout the listener only removes itself, using the older removal
		// method below Jelly Bean.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);

				}

			}
		});
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
	}

	public void setUpperRefreshAnim(GoBackAnimator goBackAnimator) {
		this.goBackAnimator = goBackAnimator;
	}

	public void setBottomRefreshAnim(GoBackAnimator goBackAnimator) {
		this.goBackAnimatorBottom = goBackAnimator;
	}

	public boolean isConsumeEvent() {
		return consumeEvent;
	}

	public void setConsumeEvent(boolean consumeEvent) {
		this.consumeEvent = consumeEvent;
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * topPadd is applied directly as a pixel padding and margin.
	 */
	private void controlPadding(int topPadd) {
		// When disableActionBarControl is set, the call does nothing and padding and margins stay
		// as they were.
		if (!disableActionBarControl) {
			// Requires the scroll view to already hold its child: getChildAt returns null
			// otherwise, and setPadding would throw. Left, right and bottom padding are reset to
			// zero.
			View linearLayout = getChildAt(0);
			linearLayout.setPadding(0, (topPadd), 0, 0);
			if (goBackAnimator != null) {
				// The cast requires the upper animator's parent to be a RelativeLayout; the bottom
				// animator is never moved here.
				RelativeLayout.LayoutParams layoutParamsAnim = (RelativeLayout.LayoutParams) goBackAnimator.getLayoutParams();
				layoutParamsAnim.setMargins(0, topPadd, 0, 0);
				goBackAnimator.setLayoutParams(layoutParamsAnim);
			}
		}

	}

	public boolean isDisableActionBarControl() {
		return disableActionBarControl;
	}

	public void setDisableActionBarControl(boolean disableActionBarControl) {
		this.disableActionBarControl = disableActionBarControl;
	}

}
