/*
 * A ListView that reports scroll changes to an optional ListViewListener and, while it handles
 * touches, drives a MyActionBar and a GoBackAnimator from the user's vertical drags. Every touch
 * passes through dispatchTouchEvent, which records where a drag began, measures how far the first
 * row sits from the top padding, and shows or hides the action bar once a drag passes hideLimiter.
 * The same event is handed to the animator through managePullToRefresh. Callers move the animator
 * and an optional white header row down with setMenuPadding, controlPadding or the timed
 * startAnimationPadding; the header exists only when the enablePadding attribute is true.
 */
package com.drarotro.views.customs.scroll;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarotro.R;
import com.drarotro.common.Helper;
import com.drarotro.common.Logger;
import com.drarotro.views.blocks.GoBackAnimator;
import com.drarotro.views.blocks.MyActionBar;

import de.greenrobot.event.EventBus;

public class ObservableListView extends ListView {
	Context context;
	private ObservableListViewTouchListener observableListViewTouchListener;
	private ListViewListener listViewListener;
	LinearLayout llHeader;
	private boolean interceptTouchEvent = false;
	private boolean enablePadding = false;
	private MyActionBar myActionBar;
	private boolean touchControlsActionBar = true;
	/**
	 * When false, dispatchTouchEvent rejects every event, so neither the list nor the action bar
	 * logic sees touches; each constructor sets it to true.
	 */
	private boolean consumeEvent;
	/**
	 * Y of the latest ACTION_DOWN; the drag distance on each move is measured from here.
	 */
	float touchDown = 0;
	boolean wasTouched = false;
	int prevVisiblePosition = 0;
	/**
	 * Absolute gap between the first row's top and the top padding. It is updated only on moves
	 * while row 0 is first visible, so it keeps its last value after the list scrolls further.
	 */
	int topDiff;
	GoBackAnimator goBackAnimator;
	/**
	 * Minimum drag distance before the action bar is shown or hidden: the value Helper.pxFromDp
	 * returns for 7, cast to int.
	 */
	int hideLimiter;

	public ObservableListView(Context context) {
		super(context);
		this.consumeEvent = true;
		listViewListener = null;
		this.context = context;
		doStuff(null);
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.consumeEvent = true;
		listViewListener = null;
		this.context = context;
		doStuff(attrs);

	}

	public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.consumeEvent = true;
		listViewListener = null;
		this.context = context;
		doStuff(attrs);
	}

	@SuppressLint("NewApi")
	private void doStuff(AttributeSet attrs) {
		hideLimiter = (int) Helper.pxFromDp(7, context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ObservableListView);

		// Only enablePadding is read from the styled attributes and every other index is ignored;
		// recycle releases the array once the loop is done.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.ObservableListView_enablePadding:
				enablePadding = a.getBoolean(attr, false);
				break;
			default:
				break;
			}
		}
		a.recycle();
		ViewTreeObserver vto = getViewTreeObserver();
		// Runs init on the first global layout and then removes itself, so it fires only once;
		// below Jelly Bean the older removal method is used.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				init();
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		// The header is added in the constructor, so it always precedes any setAdapter call. Its
		// height starts as wrap content and is later set by setMenuPadding.
		if (enablePadding) {
			llHeader = new LinearLayout(context);
			LayoutParams listparm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llHeader.setLayoutParams(listparm);
			llHeader.setBackgroundColor(Color.WHITE);
			addHeaderView(llHeader);
		}

	}

	private void init() {

	}

	public void setListViewListener(ListViewListener scrollViewListener) {
		this.listViewListener = scrollViewListener;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listViewListener != null) {
			listViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		// Whenever a scroll leaves row 0 first visible, the action bar is shown again, whatever
		// the direction of the scroll.
		if (touchControlsActionBar && myActionBar != null) {

			if (getFirstVisiblePosition() == 0) {
				myActionBar.showMyActionBar(false, this.toString());
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false without calling super means the list neither scrolls nor reacts to
		// clicks while consumeEvent is off.
		if (consumeEvent) {
			if (touchControlsActionBar && myActionBar != null) {
				// Tells the action bar which view touched it last, keyed by this view's hash code.
				myActionBar.setLatestViewController(this.hashCode());
				// Runs before this event updates touchDown and topDiff, so the animator receives
				// the values left by earlier events.
				managePullToRefresh(event, topDiff, touchDown);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDown = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					wasTouched = true;

					if (touchControlsActionBar) {
						if (getFirstVisiblePosition() == 0) {

							final View child = getChildAt(0);
							int top = child == null ? 0 : child.getTop();

							int paddingTop = getPaddingTop();
							topDiff = Math.abs(top - paddingTop);

						}
						Logger.log("mlo9 event.getY()=" + event.getY());
						Logger.log("mlo9 touchDown=" + touchDown);
						Logger.log("mlo9 getFirstVisiblePosition()=" + getFirstVisiblePosition());
						// Example: with hideLimiter 14 and touchDown 100, a move to y 120 gives
						// 20, which is above 14, so the bar is shown. A move to y 80 gives -20,
						// which hides the bar only if row 0 is no longer first.
						if ((event.getY() - touchDown) > hideLimiter) {
							myActionBar.showMyActionBar(false, this.toString());
						}
						if (getFirstVisiblePosition() > 0) {
							if ((event.getY() - touchDown) < -hideLimiter) {
								Logger.log("mlo9 hideMyActionBar");
								myActionBar.hideMyActionBar();
							}
						}
					}

				}

			}

			// Touches still reach ListView after the action bar logic, so normal scrolling
			// continues.
			return super.dispatchTouchEvent(event);
		} else {
			return false;
		}
	}

	public void setUpperRefreshAnim(GoBackAnimator goBackAnimator) {
		this.goBackAnimator = goBackAnimator;
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Sets the animator's top margin and, when the header exists, the header height to the same
	 * pixel value, so the list content starts below that offset.
	 */
	public void setMenuPadding(int topPadd) {
		controlPadding(topPadd);
		if (llHeader != null) {
			// These are the list's own row layout params, the same type doStuff gave the header.
			LayoutParams listparm = (LayoutParams) llHeader.getLayoutParams();
			listparm.height = topPadd;
			llHeader.setLayoutParams(listparm);
		}
	}

	public void controlPadding(int topPadd) {
		if (goBackAnimator != null) {
			// The cast requires the animator to sit in a RelativeLayout. Only the top margin takes
			// topPadd; the other three margins are reset to zero.
			RelativeLayout.LayoutParams layoutParamsAnim = (RelativeLayout.LayoutParams) goBackAnimator.getLayoutParams();
			layoutParamsAnim.setMargins(0, topPadd, 0, 0);
			goBackAnimator.setLayoutParams(layoutParamsAnim);
		}
	}

	void managePullToRefresh(MotionEvent event, int topDiff, float touchDown) {
		if (goBackAnimator != null) {
			// The offset adds 10 for each row scrolled past: with topDiff 30 and first visible row
			// 2, the animator receives 50.
			goBackAnimator.touchHandler(event, topDiff + (getFirstVisiblePosition() * 10), 0, touchDown, getFirstVisiblePosition());
		}
	}

	public boolean isConsumeEvent() {
		return consumeEvent;
	}

	public void setConsumeEvent(boolean consumeEvent) {
		this.consumeEvent = consumeEvent;
	}

	public ObservableListViewTouchListener getObservableListViewTouchListener() {
		return observableListViewTouchListener;
	}

	public void setObservableListViewTouchListener(ObservableListViewTouchListener observableListViewTouchListener) {
		this.observableListViewTouchListener = observableListViewTouchListener;
	}

	public boolean isInterceptTouchEvent() {
		return interceptTouchEvent;
	}

	public void setInterceptTouchEvent(boolean interceptTouchEvent) {
		this.interceptTouchEvent = interceptTouchEvent;
	}

	public boolean isTouchControlsActionBar() {
		return touchControlsActionBar;
	}

	public void setTouchControlsActionBar(boolean touchControlsActionBar) {
		this.touchControlsActionBar = touchControlsActionBar;
	}

	public void startAnimationPadding(int startPos, int endPos) {
		ValueAnimator animatorSubMenu = ValueAnimator.ofInt(startPos, endPos);
		// Duration is two milliseconds per unit of distance: animating from 0 to 100 takes 200 ms,
		// and equal start and end values give a zero duration.
		animatorSubMenu.setDuration(Math.abs(startPos - endPos) * 2);
		animatorSubMenu.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animProgress = (Integer) animation.getAnimatedValue();
				// Each frame moves only the animator's top margin, not the header row.
				controlPadding(animProgress);
				if (getFirstVisiblePosition() == 0) {
				}

			}
		});

		animatorSubMenu.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorSubMenu.start();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	public MyActionBar getMyActionBar() {
		return myActionBar;
	}

	public void setMyActionBar(MyActionBar myActionBar) {
		this.myActionBar = myActionBar;
	}

}
