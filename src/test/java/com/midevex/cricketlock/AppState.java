package com.midevex.cricketlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.midevex.cricketlock.preferences.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test's host: a local HTTP server that takes the reports (the report URL setting points at
 * it) and serves /bg.png; after the test the static singletons, which Robolectric keeps across
 * tests, are reset so that the next test is a first start of the app.
 */
final class AppState extends ExternalResource {
    final List<String> reports = new CopyOnWriteArrayList<>();
    byte[] picture;
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            byte[] answer = new byte[0];
            int status = 200;
            if (exchange.getRequestURI().getPath().equals("/report")) {
                reports.add(body.toString("UTF-8"));
            } else if (exchange.getRequestURI().getPath().equals("/bg.png") && picture != null) {
                answer = picture;
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        prefs().edit().putString("basic_repot_url", url("/report")).commit();
    }

    @Override
    protected void after() {
        server.stop(0);
        try {
            prefs().edit().clear().commit();
            Constructor<PreferenceStore> store = PreferenceStore.class.getDeclaredConstructor();
            store.setAccessible(true);
            setStatic(PreferenceStore.class, "instance", store.newInstance());
            setStatic(NotificationService.class, "cachedNotifications", null);
            setStatic(LocalBroadcastManager.class, "mInstance", null);
            setStatic(NotificationManagerCompat.class, "sEnabledNotificationListeners", null);
            setStatic(NotificationManagerCompat.class, "sEnabledNotificationListenerPackages", new HashSet<String>());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The preferences that PreferenceStore reads.
     */
    static SharedPreferences prefs() throws Exception {
        Field field = PreferenceStore.class.getDeclaredField("prefs");
        field.setAccessible(true);
        return (SharedPreferences) field.get(PreferenceStore.getInstance());
    }

    /**
     * The user's part: notification access granted; the system's part: the service running and
     * its binder handed to bindService.
     */
    static NotificationService grantNotificationAccess() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, NotificationService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", component.flattenToString());
        NotificationService service = Robolectric.setupService(NotificationService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(app, NotificationService.class)));
        return service;
    }

    /**
     * Installs an app with a launcher activity, as the phone's package manager lists it.
     */
    static ComponentName installLauncher(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * Destroys the view of the activity's page of this type, runs the given step while it is gone,
     * then has the page make its view again, as a pager does when it detaches and attaches a page.
     */
    static <T extends Fragment> T remakeView(FragmentActivity activity, Class<T> type, Runnable whileGone) {
        FragmentManager manager = activity.getSupportFragmentManager();
        for (Fragment page : manager.getFragments()) {
            if (type.isInstance(page)) {
                manager.beginTransaction().detach(page).commitNow();
                whileGone.run();
                manager.beginTransaction().attach(page).commitNow();
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
