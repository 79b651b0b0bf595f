/*
 * Robolectric tests for the shortcut buttons on the lock page across the stored button layouts.
 * open writes the layout to PreferenceStore before building the activity, and the tests then press
 * the main button with synthetic touch and drag events. The checks look at button visibility, the
 * next started intent and whether the activity finishes. The last test changes the layout at
 * runtime through the JavaScript interface of the feed page's web view and checks that the open
 * lock page rebuilds its buttons.
 */
package com.midevex.cricketlock;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.midevex.cricketlock.buttons.SwipeView;
import com.midevex.cricketlock.preferences.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ShortcutButtonsTest {
    @Rule
    public final AppState app = new AppState();

    /**
     * The six buttons that spread out from the main button, in the order of the default frame.
     */
    private static final String[] SUB_BUTTONS = {"cameraButton", "chromeButton", "phoneButton", "facebookButton",
            "whatsappButton", "unlockButton"};

    private static ScreenSlidePagerActivity open(String layout) {
        // The layout is written before setupActivity, so the lock page builds its buttons from it.
        PreferenceStore.getInstance().setButtonLayout(layout);
        ScreenSlidePagerActivity activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        idleMainLooper();
        return activity;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, so each call is a separate event at mid-height and the
        // given x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    private static void drag(View target, int action, View mainButton) {
        // The local state is the main button, which the drop targets receive as the dragged view.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(mainButton).build());
    }

    @Test
    public void mainButtonSpreadsTheSubButtonsAndADropRunsTheAction() {
        // Each case holds the layout, the tag dropped onto and the action the started intent must
        // carry; unlockButton starts nothing, so its action is null and only the finish is
        // checked.
        String[][] cases = {{"circle", "unlockButton", null}, {"horizontal", "phoneButton", Intent.ACTION_DIAL},
                {"quater", "cameraButton", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA}};
        for (String[] c : cases) {
            ScreenSlidePagerActivity activity = open(c[0]);
            ViewGroup frame = (ViewGroup) activity.findViewById(R.id.accordionView2);
            View mainButton = frame.findViewWithTag("lockButton");

            // A single down on the main button hides it and must show all six sub buttons in every
            // layout.
            touch(mainButton, MotionEvent.ACTION_DOWN, 1);
            assertEquals(View.INVISIBLE, mainButton.getVisibility());
            for (String tag : SUB_BUTTONS) {
                assertEquals(c[0] + " " + tag, View.VISIBLE, frame.findViewWithTag(tag).getVisibility());
            }

            // After the drop every sub button gets DRAG_ENDED, as the platform sends it to all
            // drag listeners; one second later the activity must be finishing and the screen
            // reset, with the main button visible and the gradient and sub buttons hidden.
            drag(frame.findViewWithTag(c[1]), DragEvent.ACTION_DROP, mainButton);
            for (String tag : SUB_BUTTONS) {
                drag(frame.findViewWithTag(tag), DragEvent.ACTION_DRAG_ENDED, mainButton);
            }
            idleMainLooper(1, TimeUnit.SECONDS);

            assertTrue(c[0], activity.isFinishing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(c[0], c[2], started == null ? null : started.getAction());
            assertEquals(View.VISIBLE, mainButton.getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.gradiant).getVisibility());
            for (String tag : SUB_BUTTONS) {
                assertEquals(c[0] + " " + tag, View.INVISIBLE, frame.findViewWithTag(tag).getVisibility());
            }
        }
    }

    @Test
    public void withTwoButtonsTheOneSubButtonSpreadsToo() throws Exception {
        // With "num_of_buttons" set to 2 only the main button and cameraButton exist; chromeButton
        // is not created at all, so the lookup returns null.
        AppState.prefs().edit().putInt("num_of_buttons", 2).commit();
        for (String layout : new String[]{"circle", "quater"}) {
            ViewGroup frame = (ViewGroup) open(layout).findViewById(R.id.accordionView2);
            touch(frame.findViewWithTag("lockButton"), MotionEvent.ACTION_DOWN, 1);
            assertEquals(layout, View.VISIBLE, frame.findViewWithTag("cameraButton").getVisibility());
            assertNull(frame.findViewWithTag("chromeButton"));
        }
    }

    /**
     * Opens the roller layout (its name stored in capitals, as the feed page may send it), presses its main button and taps the listed button with this tag.
     */
    private static ScreenSlidePagerActivity tapInRoller(String tag) {
        // The capitalised name is stored as given, so the lock page must match layout names
        // regardless of case.
        ScreenSlidePagerActivity activity = open("Roller");
        View mainButton = activity.findViewById(R.id.accordionView2).findViewWithTag("lockButton");
        touch(mainButton, MotionEvent.ACTION_DOWN, 1);
        // Idling 100 ms lets the work posted by the press run, so the roller list exists before
        // the tap.
        idleMainLooper(100, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.recyclerViewButtons).findViewWithTag(tag).performClick();
        return activity;
    }

    @Test
    public void rollerShowsTheListOnTheFirstPressAndHidesItOnTheSecond() {
        ScreenSlidePagerActivity activity = tapInRoller("chromeButton");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewButtons);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The roller list holds one entry for each of the six sub buttons.
        assertEquals(6, list.getAdapter().getItemCount());
        // Only the intent's data is compared, the feed page's address opened by chromeButton.
        assertEquals(Uri.parse("https://cnt.feedhost.example"), shadowOf(activity).getNextStartedActivity().getData());

        // A second down on the main button toggles the list off again.
        touch(activity.findViewById(R.id.accordionView2).findViewWithTag("lockButton"), MotionEvent.ACTION_DOWN, 1);
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void swipeUnlocksPastEightyFivePercentOfTheTrackOnly() {
        // Releasing at 100 must leave the lock screen open and releasing at 230 must finish it;
        // the expectation x > 200 fixes the threshold for the width Robolectric gives the view,
        // and the message prints that width if it fails.
        for (float x : new float[]{100f, 230f}) {
            ScreenSlidePagerActivity activity = open("swipe");
            View track = activity.findViewById(R.id.accordionView2);
            SwipeView swipe = null;
            for (int i = 0; i < ((ViewGroup) track).getChildCount(); i++) {
                if (((ViewGroup) track).getChildAt(i) instanceof SwipeView) {
                    swipe = (SwipeView) ((ViewGroup) track).getChildAt(i);
                }
            }
            // The drag starts at x = 10, near the left end of the track.
            touch(swipe, MotionEvent.ACTION_DOWN, 10f);
            touch(swipe, MotionEvent.ACTION_MOVE, x);
            touch(swipe, MotionEvent.ACTION_UP, x);
            idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("released at " + x + " of " + swipe.getWidth(), x > 200f, activity.isFinishing());
        }
    }

    @Test
    public void eachButtonRunsItsAction() {
        // Columns are the tag, the expected action, the expected data and whether the activity
        // finishes; facebookButton and whatsappButton with no app installed open a web address and
        // leave the lock screen open.
        String[][] cases = {
                {"unlockButton", null, null, "finish"},
                {"cameraButton", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, null, "finish"},
                {"phoneButton", Intent.ACTION_DIAL, null, "finish"},
                {"facebookButton", Intent.ACTION_VIEW, "https://m.facebook.com", "stay"},
                {"whatsappButton", Intent.ACTION_VIEW, "https://web.whatsapp.com", "stay"}};
        for (String[] c : cases) {
            ScreenSlidePagerActivity activity = tapInRoller(c[0]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(c[0], c[1], started == null ? null : started.getAction());
            assertEquals(c[0], c[2], started == null || started.getData() == null ? null : started.getData().toString());
            assertEquals(c[0], c[3].equals("finish"), activity.isFinishing());
        }

        // Once installed, Facebook and WhatsApp are opened themselves.
        for (String pkg : new String[]{"com.facebook.katana", "com.whatsapp"}) {
            // Once the package has a launcher, tapping its button must start that component and
            // finish the lock screen.
            ComponentName main = AppState.installLauncher(pkg);
            ScreenSlidePagerActivity activity = tapInRoller(pkg.equals("com.whatsapp") ? "whatsappButton" : "facebookButton");
            assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void feedPageChangesTheButtonLayoutOfTheOpenLockPage() {
        ScreenSlidePagerActivity activity = open("circle");
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.accordionView2);
        // The bridge is the object registered on the web view under the name "Android".
        JsBridge bridge = (JsBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android");

        // Text that is not JSON and an unknown action must both leave the stored layout and the
        // nine-child frame unchanged.
        bridge.sendJsonToNative("not json");
        bridge.sendJsonToNative("{\"action\":\"dance\",\"layout\":\"roller\"}");
        idleMainLooper();
        assertEquals("circle", PreferenceStore.getInstance().getButtonLayout());
        assertEquals(9, frame.getChildCount());

        bridge.sendJsonToNative("{\"action\":\"button_layout\",\"layout\":\"roller\"}");
        idleMainLooper();
        assertEquals("roller", PreferenceStore.getInstance().getButtonLayout());
        // The roller layout keeps three children in the frame and no spread buttons, with the main
        // button still visible.
        assertEquals(3, frame.getChildCount());
        assertNull(frame.findViewWithTag("cameraButton"));
        assertEquals(View.VISIBLE, frame.findViewWithTag("lockButton").getVisibility());

        // The capitalised "Circle" is accepted; the main button is looked up afresh because the
        // frame's children were replaced, and it must spread the sub buttons again.
        bridge.sendJsonToNative("{\"action\":\"button_layout\",\"layout\":\"Circle\"}");
        idleMainLooper();
        assertEquals(9, frame.getChildCount());
        touch(frame.findViewWithTag("lockButton"), MotionEvent.ACTION_DOWN, 1);
        assertEquals(View.VISIBLE, frame.findViewWithTag("cameraButton").getVisibility());
    }
}
