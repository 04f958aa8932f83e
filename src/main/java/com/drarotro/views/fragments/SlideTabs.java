/*
 * Runs a two-page swipe container in which page 0 is a back page and page 1 holds the content, and
 * leaving is done by reaching page 0. A subclass must assign pagerAdapter before calling
 * super.onViewCreated, because initPager hands that field straight to the pager. Selecting page 0,
 * by a swipe or by a matching SlideTabBackEvent, sets needPop and locks swiping. Once the pager
 * settles, a PopBackState is posted on the EventBus, delayed by 550 ms while the enter animation
 * tracked in onCreateAnimation is still running.
 */
package com.drarotro.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.events.PopBackState;
import com.drarotro.events.SlideTabBackEvent;
import com.drarotro.views.customs.MyFragment;
import com.drarotro.views.customs.MyViewPager;

import de.greenrobot.event.EventBus;

public class SlideTabs extends MyFragment {
    public static String TAG = "SlideTabs";
    MyViewPager pager;
    FragmentStatePagerAdapter pagerAdapter;

    /**
     * Set when page 0 is selected; from then on, an idle scroll state posts PopBackState.
     */
    boolean needPop;
    /**
     * True between the start and end of this fragment's enter animation, using the listener
     * attached in onCreateAnimation. While true, the pop is deferred.
     */
    boolean animInProgress;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_tabs, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle saved) {
        EventBus.getDefault().register(this);
        pager = (MyViewPager)view.findViewById(R.id.slideTabsPager);
        // The pager must be found before initPager runs, since initPager dereferences it at once.
        initPager();
        super.onViewCreated(view, saved);
    }

    public void initPager() {
        pager.setAdapter(pagerAdapter);
        // Opens on the content page, so the back page at index 0 is reached only by swiping left
        // or through onEvent.
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Locking swipes keeps the user from dragging back to page 1 while the pop is
                // pending.
                if (i == 0) {
                    needPop = true;
                    pager.setSwipable(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // pop once the pager has settled on the back page
                if (needPop && i == ViewPager.SCROLL_STATE_IDLE) {
                    // While the enter animation runs, the same event is posted from a Handler 550
                    // ms later instead of at once. The flag is not checked again when that delayed
                    // post fires.
                    if (!animInProgress) {
                        PopBackState popBackState = new PopBackState();
                        popBackState.setNeedSlideLeft(false);
                        EventBus.getDefault().post(popBackState);
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PopBackState popBackState = new PopBackState();
                                popBackState.setNeedSlideLeft(false);
                                EventBus.getDefault().post(popBackState);
                            }
                        }, 550);
                    }
                }
            }
        });
    }
    /**
     * Targets one instance among many registered ones. The event carries a hash string, which is
     * compared to this fragment's hashCode in decimal; for example, 12345 matches "12345". The
     * smooth scroll to page 0 then goes through onPageSelected and the pop path above.
     */
    public void onEvent(SlideTabBackEvent slideTabBackEvent) {
        if (slideTabBackEvent.getWhosHash().equals("" + hashCode())) {
            pager.setCurrentItem(0, true);
        }
    }
    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated, so a view recreated from the back stack
        // registers once again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private int position;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Logger.log("naofpq enter=" + enter + " nextAnim=" + nextAnim);
        Animation animation = null;
        // A custom listener is attached only to an entering transition with a real animation
        // resource. Exit transitions, a zero resource, or a load failure caught below fall back to
        // the default, and animInProgress is left unchanged in those cases.
        if (!enter || nextAnim == 0) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            try {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animInProgress = true;
                        Logger.log("naofpq ");

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger.log("naofpq ");
                        animInProgress = false;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Logger.log("mmmn7 ");
                    }
                });
            } catch (Exception e) {
                animation = super.onCreateAnimation(transit, enter, nextAnim);
            }
        }
        return animation;
    }
}
