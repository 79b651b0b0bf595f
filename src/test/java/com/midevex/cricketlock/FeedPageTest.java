/*
 * Drives the lock screen under Robolectric through connectivity changes and back navigation, the
 * JavaScript bridge's calls, background pictures fetched from the local server, and the alive
 * report and its scheduling. Helpers open an activity and idle the main looper, reach the bridge
 * registered as "Android" and the web view's shadow, poll for background work, and collect
 * analytics events from the log. The AppState rule gives each test a fresh first start and a local
 * server for reports and pictures.
 */
package com.midevex.cricketlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.midevex.cricketlock.preferences.PreferenceStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedPageTest {
    @Rule
    public final AppState app = new AppState();

    /**
     * Idling after setup lets posted work, such as broadcasts and first page loads, run before the
     * test inspects views.
     */
    private static ScreenSlidePagerActivity open() {
        ScreenSlidePagerActivity activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        idleMainLooper();
        return activity;
    }

    private static JsBridge bridge(ScreenSlidePagerActivity activity) {
        return (JsBridge) web(activity).getJavascriptInterface("Android");
    }

    private static ShadowWebView web(ScreenSlidePagerActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 20 ms give about 5 s. Each round idles the main looper so that
        // results posted from background threads, such as a finished download, are delivered.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idleMainLooper();
        }
        assertTrue("waited 5 s", condition.call());
    }

    private static List<String> analytics() {
        List<String> events = new ArrayList<>();
        // Analytics events are read from the log under their tag, each as the event name followed
        // by its bundle.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what NetworkUtils reports as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The connectivity broadcast makes the registered receiver check the network again and
        // tell the feed page.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMainLooper();
    }

    @Test
    public void feedPageFollowsConnectivityAndGoesBackInItsHistory() throws Exception {
        ScreenSlidePagerActivity activity = open();
        View notice = activity.findViewById(R.id.nointernet);
        assertEquals(View.GONE, notice.getVisibility());

        setNetwork(false);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Even after a story is opened while offline, the feed page reloads the home URL once the
        // network comes back.
        bridge(activity).loadUrlToWebview("https://cnt.feedhost.example/#/story", "1");
        idleMainLooper();
        setNetwork(true);
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals("https://cnt.feedhost.example", web(activity).getLastLoadedUrl());

        // Starting to load the view-more page loads nothing else, so the last loaded URL stays the
        // home URL.
        web(activity).getWebViewClient().onPageStarted((WebView) activity.findViewById(R.id.webview),
                "https://cnt.feedhost.example/#/feed-viewmore", null);
        assertEquals("https://cnt.feedhost.example", web(activity).getLastLoadedUrl());

        // With paging off and history to go back to, releasing the back key goes back one page and
        // turns paging on again.
        PreferenceStore.getInstance().setEnablePaging(false);
        web(activity).setCanGoBack(true);
        // The page engine hands an unused key on to the view's key listener.
        View webView = activity.findViewById(R.id.webview);
        // The key listener sits in View's private listener info, so reflection is used to call it
        // as the page engine would.
        Field listeners = View.class.getDeclaredField("mListenerInfo");
        listeners.setAccessible(true);
        Object info = listeners.get(webView);
        Field keyListener = info.getClass().getDeclaredField("mOnKeyListener");
        keyListener.setAccessible(true);
        assertTrue(((View.OnKeyListener) keyListener.get(info)).onKey(webView, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(PreferenceStore.getInstance().isEnablePaging());

        // After the feed page's view is remade, going offline still shows the notice.
        AppState.remakeView(activity, WebPageFragment.class, () -> { });
        setNetwork(false);
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    @Test
    public void bridgeCallsFromThePage() {
        ScreenSlidePagerActivity activity = open();
        JsBridge bridge = bridge(activity);

        bridge.loadSearch("ipl");
        idleMainLooper();
        // A search loads the full search URL made on first start, which is the basic one plus the
        // unique id, with the query appended as q.
        assertEquals("https://seekv.appvendor.example/?emid=" + PreferenceStore.getInstance().getUniqueId() + "&q=ipl",
                web(activity).getLastLoadedUrl());

        // A second argument of "1" turns paging off for a story, and "0" turns it back on.
        bridge.loadUrlToWebview("https://cnt.feedhost.example/#/story", "1");
        idleMainLooper();
        assertFalse(PreferenceStore.getInstance().isEnablePaging());
        assertEquals("https://cnt.feedhost.example/#/story", web(activity).getLastLoadedUrl());
        bridge.loadUrlToWebview("https://cnt.feedhost.example", "0");
        assertTrue(PreferenceStore.getInstance().isEnablePaging());

        bridge.getCurrentButtonLayuot("swipe");
        assertEquals("swipe", PreferenceStore.getInstance().getButtonLayout());
        // Without a stored background, the page reads back an empty URL.
        assertEquals("", bridge.getBackgroundImageUrl());

        bridge.reportToFireBase("share", "story");
        bridge.endOfScrollAnalytics();
        assertTrue(analytics().contains("srch_flow Bundle[{event_name=done}]"));
        assertTrue(analytics().contains("share Bundle[{event_name=story}]"));
        assertTrue(analytics().contains("end_of_scroll Bundle[{event_name=done}]"));

        bridge.closeApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureFromTheFeedPageBecomesTheBackground() throws Exception {
        // A 30 by 20 PNG served at /bg.png lets the size of the shown bitmap prove that it came
        // from the server.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        app.picture = png.toByteArray();
        final ScreenSlidePagerActivity activity = open();
        final ImageView background = (ImageView) activity.findViewById(R.id.activitylockImg);

        // The server answers 404 for this path. Waiting for the handler's log line shows that the
        // download has finished and failed, leaving the default picture.
        bridge(activity).sendJsonToNative("{\"action\":\"background\",\"url\":\"" + app.url("/none.png") + "\",\"name\":\"none\"}");
        waitFor(() -> !ShadowLog.getLogsForTag("NativeActionHandler").isEmpty());
        assertFalse(PreferenceStore.getInstance().isBackgroundAngular());
        assertEquals(R.drawable.cricket, shadowOf(background.getDrawable()).getCreatedFromResId());

        String url = app.url("/bg.png");
        bridge(activity).sendJsonToNative("{\"action\":\"background\",\"url\":\"" + url + "\",\"name\":\"bg\"}");
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 30);
        assertEquals(url, bridge(activity).getBackgroundImageUrl());

        // A lock screen opened later shows the saved picture.
        ImageView next = (ImageView) open().findViewById(R.id.activitylockImg);
        assertEquals(20, ((BitmapDrawable) next.getDrawable()).getBitmap().getHeight());

        // With the saved file gone, the next lock screen falls back to the default picture and
        // clears the background flag.
        assertTrue(activity.getFileStreamPath("bg.png").delete());
        next = (ImageView) open().findViewById(R.id.activitylockImg);
        assertEquals(R.drawable.cricket, shadowOf(next.getDrawable()).getCreatedFromResId());
        assertFalse(PreferenceStore.getInstance().isBackgroundAngular());
    }

    @Test
    public void aliveReportReachesTheServerOnceADay() throws Exception {
        // A last report 25 hours ago makes the daily report due on the next open.
        AppState.prefs().edit().putLong("is_alive_firebase", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        open();
        waitFor(() -> app.reports.size() == 1);
        Map<String, String> form = new HashMap<>();
        // The report body is a form: each pair splits at its first "=", and the value is
        // URL-decoded.
        for (String pair : app.reports.get(0).split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals("mobile_is_alive", form.get("event_name"));
        // infoJson is URL-safe Base64, possibly wrapped with line breaks, of the JSON XORed byte
        // by byte with the repeated key.
        byte[] info = Base64.getUrlDecoder().decode(form.get("infoJson").replace("\n", ""));
        byte[] key = "xor_key_placeholder".getBytes("UTF-8");
        for (int i = 0; i < info.length; i++) {
            info[i] ^= key[i % key.length];
        }
        JSONObject json = new JSONObject(new String(info, "UTF-8"));
        assertEquals(PreferenceStore.getInstance().getUniqueId(), json.getString("emid"));
        assertEquals("true", json.getString("is_alive"));
        // Only the retry event is logged, so the retry check was also due on this open.
        assertEquals(1, analytics().size());
        assertEquals("mobile_is_alive Bundle[{event_name=retry}]", analytics().get(0));

        // Opening again at once sends no second report and logs no second event; the pause gives
        // any stray background send time to arrive.
        open();
        Thread.sleep(500);
        idleMainLooper();
        assertEquals(1, app.reports.size());
        assertEquals(1, analytics().size());
    }

    @Test
    public void reportsAreDueAtMostOnceADayAndRetriesWhileTheCounterAllows() {
        ReportScheduler scheduler = new ReportScheduler(RuntimeEnvironment.getApplication());
        // Fresh preferences make the first daily check due. A true answer at one day keeps checks
        // false until two days, and one millisecond earlier is still false.
        long day = 24 * 3600 * 1000L;
        assertTrue(scheduler.isDailyReportDue(day));
        assertFalse(scheduler.isDailyReportDue(2 * day - 1));
        assertTrue(scheduler.isDailyReportDue(2 * day));

        // Retries are not due within the first day after the daily report, then are due on six
        // successive daily checks, and are no longer due by day 20.
        assertFalse(scheduler.isRetryReportDue(day));
        assertFalse(scheduler.isRetryReportDue(2 * day - 1));
        for (int i = 2; i < 8; i++) {
            assertTrue(scheduler.isRetryReportDue(i * day));
        }
        assertFalse(scheduler.isRetryReportDue(20 * day));
    }
}
