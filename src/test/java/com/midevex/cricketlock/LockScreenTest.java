/*
 * Robolectric tests that drive the lock-screen activity, ScreenSlidePagerActivity, and check what
 * it shows or does. Most tests build it with Robolectric.setupActivity and flush the main looper
 * so posted work runs, then inspect views, preferences, started intents or bound services. State
 * passes between the tests and the app through the AppState rule and the PreferenceStore
 * singleton, which tests write before building the activity or while it runs. The screen-off test
 * only sends a system broadcast, and swipeLeft feeds a hand-built touch gesture to the pager.
 */
package com.midevex.cricketlock;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevex.cricketlock.preferences.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * The rule wraps every test in this class; the tests set up shared app state through its
     * static helpers grantNotificationAccess, remakeView and prefs.
     */
    @Rule
    public final AppState app = new AppState();

    @Test
    public void launcherOpensLockPageAndFeedPage() {
        ScreenSlidePagerActivity activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        // Flushing the main looper lets work the activity posted during creation run before any
        // view is read.
        idleMainLooper();

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        ImageView background = (ImageView) activity.findViewById(R.id.activitylockImg);
        assertEquals(R.drawable.cricket, shadowOf(background.getDrawable()).getCreatedFromResId());
        // Today's date is formatted with the same pattern in the US locale, so this check holds
        // only if the date does not change between creation and this line.
        assertEquals(new SimpleDateFormat("EEEE, dd MMMM", Locale.US).format(new Date()),
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial).getVisibility());

        // Only children carrying a tag are collected, so untagged views in the frame are skipped
        // while the tagged ones keep their layout order.
        List<Object> tags = new ArrayList<>();
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.accordionView2);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getTag() != null) {
                tags.add(buttons.getChildAt(i).getTag());
            }
        }
        // With default preferences the frame holds the main lockButton followed by six shortcut
        // buttons, in exactly this order.
        assertEquals(Arrays.<Object>asList("lockButton", "cameraButton", "chromeButton", "phoneButton",
                "facebookButton", "whatsappButton", "unlockButton"), tags);

        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.list);
        // No notification access was granted in this test, so the list holds a single card asking
        // for it.
        assertEquals(1, cards.getChildCount());
        assertEquals("Please allow notifications",
                ((TextView) cards.getChildAt(0).findViewById(R.id.message_content)).getText().toString());

        WebView feed = (WebView) activity.findViewById(R.id.webview);
        assertEquals("https://cnt.feedhost.example", shadowOf(feed).getLastLoadedUrl());
    }

    @Test
    public void lockPageMadeAgainHasItsButtonsAndOneServiceBinding() {
        AppState.grantNotificationAccess();
        final ScreenSlidePagerActivity activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        idleMainLooper();
        // The runnable sends the background and button-layout change broadcasts through
        // LocalBroadcastManager and idles, so their receivers run while the lock fragment is being
        // made again.
        LockScreenFragment lock = AppState.remakeView(activity, LockScreenFragment.class, () -> {
            for (String action : new String[]{"background_changed", "button_layout_changed"}) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
            }
            idleMainLooper();
        });
        idleMainLooper();

        ViewGroup frame = (ViewGroup) lock.getView().findViewById(R.id.accordionView2);
        // A fixed count of nine catches both views added twice and views lost when the page was
        // rebuilt.
        assertEquals(9, frame.getChildCount());
        assertEquals(View.VISIBLE, frame.findViewWithTag("lockButton").getVisibility());
        // Exactly one bound connection after the rebuild shows that making the page again did not
        // bind the service a second time.
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void screenOffOpensLockScreenOnlyWhileLockIsEnabled() throws Exception {
        // With default preferences a screen-off broadcast must start the activity, and it needs
        // FLAG_ACTIVITY_NEW_TASK because the start does not come from an activity context.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // commit writes synchronously, so the receiver of the next broadcast already reads
        // "enable_lock" as false.
        AppState.prefs().edit().putBoolean("enable_lock", false).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleMainLooper();
        // getNextStartedActivity removed the first intent from the queue, so null here means the
        // second broadcast started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pagerTurnsNoPageWhilePagingIsDisabled() {
        ScreenSlidePagerActivity activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // The paging flag is changed on the live activity without rebuilding it, so the pager must
        // consult it while the gesture is handled.
        PreferenceStore.getInstance().setEnablePaging(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        // The same swipe on the same pager now reaches page 1, which shows the earlier 0 came from
        // the flag and not from a gesture too weak to turn the page.
        PreferenceStore.getInstance().setEnablePaging(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tutorialIsHiddenOnceTheFeedPageWasShown() {
        ScreenSlidePagerActivity activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // Showing the feed page clears the tutorial flag in the store; coming back to the lock
        // page must then hide the tutorial view that is visible on a first launch.
        pager.setCurrentItem(1);
        idleMainLooper();
        assertFalse(PreferenceStore.getInstance().isDisplayTutorial());
        pager.setCurrentItem(0);
        idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial).getVisibility());
    }

    /**
     * Builds one right-to-left gesture across the whole view: a down 10 px from the right edge,
     * three moves and an up 10 px from the left edge; for a view 480 px wide the x values are 470,
     * 336, 192 and 10.
     */
    private static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        // y stays at mid-height for every event, so the gesture is purely horizontal.
        float y = view.getHeight() / 2f;
        float[] xs = {view.getWidth() - 10f, view.getWidth() * 0.7f, view.getWidth() * 0.4f, 10f};
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Each move shares the down time and is stamped down + 20 * i, giving 20, 40 and 60
            // ms, so the pager sees one continuous drag ending with the up at 100 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10f, y, 0));
        // Idling lets any scrolling the pager posted after the up finish before the current item
        // is read.
        idleMainLooper();
    }
}
