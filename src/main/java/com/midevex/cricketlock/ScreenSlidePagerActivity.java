/*
 * Shows the lock screen as a two-page pager: the lock page, then the feed page opened at the
 * stored home URL. Each creation also checks whether reports are due. A preference read on every
 * touch can freeze the pager, and selecting the feed page turns the tutorial off.
 */
package com.midevex.cricketlock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.midevex.cricketlock.analytics.AnalyticsLogger;
import com.midevex.cricketlock.preferences.PreferenceStore;

/**
 * The lock screen: page 0 is the lock page, page 1 the feed page.
 */
public class ScreenSlidePagerActivity extends FragmentActivity {

    /**
     * A pager that turns no page while PreferenceStore.isEnablePaging() is false.
     */
    public static class PagingViewPager extends ViewPager {
        public PagingViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // With paging off, touches are neither intercepted nor handled, so they reach the
            // child views and no swipe turns the page.
            return PreferenceStore.getInstance().isEnablePaging() && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return PreferenceStore.getInstance().isEnablePaging() && super.onTouchEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only for a position that has no fragment yet, so the
        // home URL is read when the feed page is first made.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new LockScreenFragment();
                }
                WebPageFragment page = new WebPageFragment();
                page.setPageUrl(PreferenceStore.getInstance().getHpUrlFull());
                return page;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Once the feed page has been seen, the tutorial is no longer shown.
                if (position == 1) {
                    PreferenceStore.getInstance().updateDisplayTutorial(false);
                }
            }
        });

        ReportScheduler reportScheduler = new ReportScheduler(this);
        // One timestamp serves both checks. A daily check that answers true keeps later ones false
        // until a day has passed, so the report goes out at most once a day.
        long now = System.currentTimeMillis();
        if (reportScheduler.isDailyReportDue(now)) {
            reportScheduler.sendIsAliveReport();
        }
        if (reportScheduler.isRetryReportDue(now)) {
            AnalyticsLogger.getInstance().logEvent("mobile_is_alive", "retry", this);
        }
    }
}
