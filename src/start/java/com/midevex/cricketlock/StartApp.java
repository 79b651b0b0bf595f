/*
 * Boots the app under Robolectric the way the device would and prints what the lock screen
 * displays. That covers the clock text, whether the tutorial is shown, each notification card, the
 * tagged buttons and the feed page's last loaded URL. The notification service is started and its
 * local binder registered before the activity is built, so any bindService for it during creation
 * gets that binder.
 */
package com.midevex.cricketlock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app in its host here, Robolectric, as Android would: the Application from the
 * manifest, the NotificationService running with its binder handed to bindService, then the
 * launcher activity. It prints what the lock page shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationService service = Robolectric.setupService(NotificationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
                service.onBind(new Intent(app, NotificationService.class)));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume and makes the activity visible; idling afterwards
        // runs posted work such as broadcasts before the views are read.
        ScreenSlidePagerActivity activity = Robolectric.buildActivity(ScreenSlidePagerActivity.class, launch).setup().get();
        idleMainLooper();

        System.out.println("Clock: " + ((TextView) activity.findViewById(R.id.textView)).getText());
        System.out.println("Tutorial: " + (activity.findViewById(R.id.tutorial).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.list);
        // Only the children that the list has laid out are printed.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            System.out.println("Card: " + ((TextView) card.findViewById(R.id.application_name)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.message_title)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.message_content)).getText());
        }
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.accordionView2);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Children without a tag are skipped, so only tagged buttons are listed.
            if (buttons.getChildAt(i).getTag() != null) {
                System.out.println("Button: " + buttons.getChildAt(i).getTag());
            }
        }
        System.out.println("Feed page: " + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
