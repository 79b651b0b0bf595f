/*
 * Robolectric tests for the notification cards on the lock page. installApps registers three
 * packages whose labels become the app names on the cards. Tests that need the listener call
 * openWithAccess first, since it sets the service that post and activeKeys use, then post
 * StatusBarNotifications both into the shadow's active list and through onNotificationPosted, so
 * the service and the cards see the same set. cardTexts reads the adapter's items directly, and
 * swipeCard calls ItemTouchHelper's callback by reflection in place of a real drag.
 */
package com.midevex.cricketlock;

import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.midevex.cricketlock.preferences.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationCardsTest {
    @Rule
    public final AppState app = new AppState();

    /**
     * Set only by openWithAccess; a test that skips it, like the one without access, must not call
     * post or activeKeys.
     */
    private NotificationService service;
    private ScreenSlidePagerActivity activity;

    @Before
    public void installApps() {
        // Each label is the part after the last dot, e.g. "com.example.chat" gives "chat"; the
        // expected card texts show these labels upper-cased, as "CHAT" and "WHATSAPP".
        for (String pkg : new String[]{"com.example.chat", "com.whatsapp", "com.android.systemui"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private void openWithAccess() {
        // Access is granted before the activity is built, so it starts in its with-access state
        // instead of showing the card that asks for access.
        service = AppState.grantNotificationAccess();
        activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        idleMainLooper();
    }

    private StatusBarNotification post(String pkg, int id, String tag, String title, String text, boolean icon) {
        Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication(), "cards")
                .setContentTitle(title).setContentText(text);
        // Without this branch the notification has no small icon at all, the case the first test
        // expects the cards to leave out.
        if (icon) {
            builder.setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        }
        // The key of a StatusBarNotification is built from user, package, id, tag and uid, so two
        // posts with the same package and id but different tags get different keys.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, tag, 10001, 0, builder.build(),
                UserHandle.of(0), null, 0L);
        // The notification joins the shadow's active list before the callback, so code that reads
        // getActiveNotifications while handling the post already finds it.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        idleMainLooper();
        return sbn;
    }

    private RecyclerView cards() {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    private List<String> cardTexts() {
        List<String> texts = new ArrayList<>();
        // The adapter's items are read instead of the child views, so the texts cover items not
        // laid out on screen and keep adapter order, formatted as "APP Title: Text".
        for (NotificationItem item : ((NotificationAdapter) cards().getAdapter()).items) {
            texts.add(item.getAppName() + " " + item.getTitle() + ": " + item.getText());
        }
        return texts;
    }

    private List<String> activeKeys() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    /**
     * The user's swipe, as ItemTouchHelper reports it.
     */
    private void swipeCard(int position) throws Exception {
        // Idling first lets the RecyclerView lay out, so findViewHolderForAdapterPosition finds a
        // view holder for the position.
        idleMainLooper();
        for (int i = 0; i < cards().getItemDecorationCount(); i++) {
            if (cards().getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // mCallback is a private field of the support ItemTouchHelper; calling its
                // onSwiped with LEFT runs the app's swipe handling on the chosen holder.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(cards().getItemDecorationAt(i)))
                        .onSwiped(cards().findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
    }

    @Test
    public void cardsShowTheAllowedNotificationsAndFollowTheCache() {
        openWithAccess();
        post("com.example.chat", 1, null, "Anna", "Hi", true);
        post("com.example.chat", 2, null, "Anna", "Hello again", true);
        post("com.android.systemui", 3, null, "System", "Blocked", true);
        post("com.example.chat", 4, null, "", "No title", true);
        post("com.example.chat", 5, null, "No text", "", true);
        post("com.whatsapp", 6, null, "WhatsApp", "3 new messages", true);
        post("com.example.chat", 7, null, "No icon", "Dropped", false);
        StatusBarNotification bob = post("com.whatsapp", 8, null, "Bob", "Hey", true);

        // Of the eight posts only two cards remain: systemui is left out, so are the posts with an
        // empty title, an empty text or no icon, and of the rest only "Hello again" and Bob are
        // shown.
        assertEquals(Arrays.asList("CHAT Anna: Hello again", "WHATSAPP Bob: Hey"), cardTexts());

        service.cancelNotification(bob.getKey());
        service.onNotificationRemoved(bob);
        idleMainLooper();
        assertEquals(Arrays.asList("CHAT Anna: Hello again"), cardTexts());
        // Seven is the eight posts minus the cancelled Bob, so the cache holds notifications that
        // never became cards, not only the shown ones.
        assertEquals(7, NotificationService.getCachedNotifications().length);
    }

    @Test
    public void withoutAccessOneCardLeadsToTheSettingsAndRestartsOnceGranted() {
        // No access is granted here, so service stays null and only the activity is used.
        activity = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        idleMainLooper();
        // The only card is the app's own prompt, whose app name and title both come from the app.
        assertEquals(Arrays.asList("CRICKET LOCK SCREEN Cricket Lock Screen: Please allow notifications"), cardTexts());

        cards().getChildAt(0).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        // After 1.5 s with access still not granted nothing further is started, so the activity
        // keeps waiting.
        idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Writing the component into "enabled_notification_listeners" is how granting access is
        // simulated; within 500 ms the activity must start itself again and finish.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(activity, NotificationService.class).flattenToString());
        idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(ScreenSlidePagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingACardLaunchesThePostingApp() {
        // The launcher is installed before posting, so the tap has an activity to resolve;
        // installLauncher returns the component the tap must start.
        ComponentName chat = AppState.installLauncher("com.example.chat");
        openWithAccess();
        post("com.example.chat", 1, null, "Anna", "Hi", true);

        cards().getChildAt(0).performClick();
        assertEquals(chat, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void swipedCardIsDismissedCancelledAndStaysHidden() throws Exception {
        openWithAccess();
        StatusBarNotification anna = post("com.example.chat", 1, null, "Anna", "Hi", true);
        post("com.example.chat", 2, null, "Carl", "Yo", true);

        // Swiping Anna's card must remove it, cancel its notification and store its dismissal.
        swipeCard(0);
        assertEquals(Arrays.asList("CHAT Carl: Yo"), cardTexts());
        assertFalse(activeKeys().contains(anna.getKey()));
        // The stored dismissal is the notification key with its text appended directly, with no
        // separator.
        assertEquals(anna.getKey() + "Hi", PreferenceStore.getInstance().getDismissed()[0]);

        // Posted again unchanged, as a notification that could not be cancelled is.
        shadowOf(service).addActiveNotification(anna);
        // Dora's post refreshes the list while Anna's unchanged notification is active again; Anna
        // stays hidden because its key plus text equals the stored dismissal.
        post("com.example.chat", 3, null, "Dora", "Hey", true);
        assertEquals(Arrays.asList("CHAT Carl: Yo", "CHAT Dora: Hey"), cardTexts());
    }

    @Test
    public void lockedAdapterRemovesTheSwipedCardAfterThreeSeconds() throws Exception {
        openWithAccess();
        post("com.example.chat", 1, null, "Anna", "Hi", true);
        ((NotificationAdapter) cards().getAdapter()).locked = true;

        // locked was set before the swipe, so the card is not removed at once but after a delay.
        swipeCard(0);
        // At 2.9 s the card is still there and the further 100 ms reaches 3 s, so the two checks
        // bracket a removal delay of three seconds.
        idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(1, cardTexts().size());
        idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(cardTexts().isEmpty());
    }

    @Test
    public void swipingTheLastWhatsappCardAlsoCancelsItsNullTagKey() throws Exception {
        openWithAccess();
        // The summary has an empty text, so it makes no card and Bob's card is the only one, at
        // position 0.
        StatusBarNotification summary = post("com.whatsapp", 5, null, "WhatsApp", "", true);
        // Same package and id as the summary but tag "chat", so Bob's key differs from the
        // summary's null-tag key.
        StatusBarNotification bob = post("com.whatsapp", 5, "chat", "Bob", "Hey", true);

        swipeCard(0);
        assertFalse(activeKeys().contains(bob.getKey()));
        // Swiping the last card of this package must cancel the null-tag summary as well as Bob's
        // own notification.
        assertFalse(activeKeys().contains(summary.getKey()));
    }
}
