/*
 * Shows the lock screen: a background image, shortcut buttons placed by a configurable layout
 * style, and a RecyclerView of cards built from status-bar notifications cached by
 * NotificationService. onCreateView builds all of it, binds to the service when
 * notification-listener access is granted, and registers local broadcast receivers. Those
 * receivers rebuild the cards, swap the button layout, or reload the background.
 * refreshNotifications filters, converts and de-duplicates notifications into the notifications
 * list, which the adapter displays by reference. Swiping a card right records it as dismissed and
 * asks the service to cancel it. onDestroyView and onDestroy unregister the receivers and unbind
 * the service.
 */
package com.midevex.cricketlock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midevex.cricketlock.buttons.LayoutStyle;
import com.midevex.cricketlock.buttons.LayoutStyleRegistry;
import com.midevex.cricketlock.preferences.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class LockScreenFragment extends Fragment {
    private LinearLayoutManager layoutManager;

    //needed for the cards
    RecyclerView recyclerView;
    NotificationAdapter adapter;
    /**
     * Created in onCreateView and handed to the adapter as the same object, so every add, remove
     * or clear here must be followed by a notify call on adapter for the cards to match.
     */
    ArrayList<NotificationItem> notifications;

    ViewGroup rootView;

    ImageView bgCleanLockScreen;

    BroadcastReceiver notificationReceiver;
    BroadcastReceiver buttonLayoutReceiver;
    BroadcastReceiver backgroundReceiver;

    /**
     * Set in onStart; together with isUserVisible it lets setUserVisibleHint hide the tutorial
     * only once the fragment has started.
     */
    private Boolean isStarted = false;
    private Boolean isUserVisible = false;
    boolean viewCreated = false;
    private ServiceConnection mConnection;
    /**
     * Holds a directly constructed instance until onServiceConnected replaces it with the one
     * returned by the bound service's LocalBinder.
     */
    private NotificationService mNotificationService;

    /**
     * Made anew each time the view is created, with the button count read then. Every layout style
     * fills this same array.
     */
    ImageButton[] buttons;
    /**
     * Kept so the button-layout receiver can ask the old style to remove its buttons before a new
     * style adds them.
     */
    LayoutStyle buttonLayout = null;

    //string that contains shortcutNames for the buttons
    String[] shortcutNames = new String[]{"lock", "camera", "chrome", "phone", "facebook", "whatsapp", "unlock"};

    /**
     * Returns a bitmap equivalent to the passed-in drawable.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size. A drawable reporting -1 or 0, such as a
        // plain color, makes createBitmap throw IllegalArgumentException. Inside
        // getNotificationIcon that exception is caught and the next fallback is tried.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the full bitmap so the drawable is scaled to fill it exactly when
        // drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the icon showed in the notification bar.
     *
     * @param notification - notification for which icon is returned
     * @return icon for the given notification bar notification
     */
    private Bitmap getNotificationIcon(StatusBarNotification notification) {
        // The posting app's package name is used to build a context for that app, so icon resource
        // ids resolve against its resources rather than this app's.
        String pkgName = notification.getPackageName();
        Bitmap icon = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // API 26 and up, notification has an "Icon" object, which is not a Bitmap!
                Context remotePackageContext = getContext().createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);

                // On API 26 and up the small icon is loaded first. Any failure sends the code to
                // the large icon: a missing package, a null icon, or a zero-size drawable. If that
                // attempt also fails, null is returned.
                Drawable icon1 = notification.getNotification().getSmallIcon().loadDrawable(remotePackageContext);
                return drawableToBitmap(icon1);
            } catch (Exception e) {
                Log.d("getNotificationIcon", e.toString());
                try {
                    Context remotePackageContext = getContext().createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);

                    Drawable icon1 = notification.getNotification().getLargeIcon().loadDrawable(remotePackageContext);
                    return drawableToBitmap(icon1);
                } catch (Exception e1) {
                    Log.d("getNotificationIcon", e1.toString());
                    return icon;
                }
            }
        } else {
            // lesser than API 26, try to load the icon via the resource id via the package-context
            try {
                Context packageContext;
                packageContext = getContext().createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                // Before API 26, Notification.icon is a resource id that belongs to the posting
                // app, so it is looked up through that app's Resources.
                Drawable icon1 = packageContext.getResources().getDrawable(notification.getNotification().icon);
                return drawableToBitmap(icon1);
            } catch (Exception e) {
                Log.d("getNotificationIcon", e.toString());
                try {
                    Context packageContext = getContext().createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                    // This fallback returns the legacy largeIcon bitmap as it is, which may be
                    // null; the caller drops notifications without an icon.
                    icon = notification.getNotification().largeIcon;
                    return icon;
                } catch (Exception e1) {
                    Log.d("getNotificationIcon", e1.toString());
                    return icon;
                }
            }
        }
    }

    /**
     * Sets the notification list with all the notifications currently availible in the notification bar.
     */
    private void refreshNotifications(StatusBarNotification[] sbns) {
        // The argument is only checked for null. The cards are always rebuilt from
        // NotificationService.getCachedNotifications(), minus the entries PreferenceStore's filter
        // removes.
        if (sbns != null) {
            try {
                //Get notices excluding dismissed ones
                ArrayList<StatusBarNotification> toShow =
                        PreferenceStore.getInstance().filterDismissedNotifications(
                                NotificationService.getCachedNotifications());

                //Clear current notices
                notifications.clear();
                // The list is emptied and the adapter notified before the rebuild, so an item can
                // drop out and the order starts fresh. Each kept notification is then appended and
                // notified one at a time.
                adapter.notifyDataSetChanged();

                for (StatusBarNotification sbn : toShow) {
                    String packagename = sbn.getPackageName();
                    // A notification is skipped, in this order, when its app is blocked, it has no
                    // title, it has no usable text, it is a WhatsApp "new messages" summary, or no
                    // icon can be loaded.
                    boolean notificationAllowed = isAllowedApp(packagename);

                    if (!notificationAllowed) {
                        Log.d("setNotificationList", "checkIfAllowedApp");
                        continue;
                    }

                    // getting the title
                    String title = null;
                    try {
                        // "android.title" is the standard title extra. When it is absent,
                        // getCharSequence returns null and toString throws, so the getString
                        // fallback runs; a missing title still ends as null and is skipped below.
                        title = sbn.getNotification().extras.getCharSequence("android.title").toString();
                        Log.d("setNotificationList", "title is : " + title);
                    } catch (Exception e) {
                        title = sbn.getNotification().extras.getString("android.title");
                        Log.d("setNotificationList", "title is : " + title);
                    }

                    if (title == null || title.equals("")) {
                        continue;
                    }

                    // getting the main text
                    String text = null;
                    try {
                        text = sbn.getNotification().extras.getCharSequence("android.text").toString();
                        Log.d("setNotificationList", "text is : " + text);
                    } catch (Exception e) {
                        text = sbn.getNotification().extras.getString("android.text");
                        Log.d("setNotificationList", "text is : " + text);
                    }

                    //If there is no real data, no need to show it
                    if (text == null || text.equals("") || (packagename.toLowerCase().contains("whatsapp")
                            && text.toLowerCase().contains("new messages"))) {
                        // Texts such as "5 new messages" from a package whose name contains
                        // "whatsapp" are skipped, together with null or empty texts.
                        continue;
                    }

                    //getting the notification icon
                    Bitmap icon = getNotificationIcon(sbn);

                    if (icon == null) {
                        //no icon no point
                        continue;
                    }

                    //init item
                    NotificationItem item = new NotificationItem();
                    item.setText(text);
                    item.setIcon(icon);

                    // Falls back to "Unknown" when the package cannot be found or the label lookup
                    // throws. The label is stored upper-cased, so "Messages" becomes "MESSAGES".
                    String appName = "Unknown";
                    try {
                        Context appContext = getActivity().getApplicationContext();
                        PackageManager packageManager = appContext.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
                        appName = packageManager.getApplicationLabel(applicationInfo).toString();
                    } catch (Exception e) {
                        //Do nothing, we leave unknown
                    }

                    item.setAppName(appName.toUpperCase());

                    // Tag, key and id are copied with fallbacks used only if the getter throws:
                    // "error", "error" and 1. A null tag from the notification is stored as null.
                    try {
                        item.setTag(sbn.getTag());
                        Log.d("setNotificationList", "getTag is : " + sbn.getTag());
                    } catch (RuntimeException e) {
                        item.setTag("error");
                        Log.d("setNotificationList", "getTag is : " + item.getTag());
                    }

                    try {
                        // The key is reused later: swipe-to-dismiss records key plus text as
                        // dismissed, and the WhatsApp path in onSwiped rebuilds it field by field.
                        item.setKey(sbn.getKey());
                        Log.d("setNotificationList", "setKeyName is : " + sbn.getKey());
                    } catch (RuntimeException e) {
                        item.setKey("error");
                        Log.d("setNotificationList", "setKeyName is : " + item.getKey());
                    }

                    try {
                        item.setId(sbn.getId());
                        Log.d("setNotificationList", "setIdName is : " + sbn.getId());
                    } catch (RuntimeException e) {
                        item.setId(1);
                        Log.d("setNotificationList", "setIdName is : " + item.getId());
                    }

                    item.setPackageName(sbn.getPackageName());
                    item.setTitle(title);

                    //Remove older similar notifications from cards
                    Iterator<NotificationItem> iterator = notifications.iterator();
                    while (iterator.hasNext()) {
                        NotificationItem cd = iterator.next();
                        if (cd != null) {
                            try {
                                // A card with a null package or title throws here; the exception
                                // is logged and that card is kept.
                                if (cd.getPackageName().equals(item.getPackageName()) &&
                                        cd.getTitle().equals(item.getTitle())) {

                                    iterator.remove();
                                }
                            } catch (Exception e) {
                                Log.d("error2", e.toString());
                            }
                        }
                    }

                    notifications.add(item);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any other exception stops the rebuild part way; cards added before the failure
                // stay shown.
                Log.d("error1", e.toString());
            }
        }
    }

    /**
     * Returns true only when the item's package contains "whatsapp" and no card left in
     * notifications has such a package. When unlocked, the swiped card has already been removed by
     * the time this runs, so the check asks whether it was the last WhatsApp card.
     */
    private boolean isOnlyWhatsapp(NotificationItem item) {
        boolean onlyWhatsapp = false;

        if (item.getPackageName().toLowerCase().contains("whatsapp")) {
            onlyWhatsapp = true;
            int numWhatsapp = 0;
            for (NotificationItem ni : notifications) {
                if (ni.getPackageName().toLowerCase().contains("whatsapp")) {
                    numWhatsapp++;
                }
            }

            if (numWhatsapp > 0) {
                //there has been more
                onlyWhatsapp = false;
            }
        }

        return onlyWhatsapp;
    }

    /**
     * Sets up the swipe-to-dismiss-functionality to notification cards.
     */
    private void setupSwipeToDismiss() {
        //Swipe to dismiss behaviour
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            // Drag flags are 0 and only RIGHT swipes are enabled, so no reorder ever happens;
            // returning false refuses any move.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();
                // The card is read before any removal changes positions. Its key followed by its
                // text is passed to addDismissed, e.g. key "0|com.a|7|null|10123" and text "Hi"
                // give "0|com.a|7|null|10123Hi".
                NotificationItem notificationItem = notifications.get(swipedPosition);

                //Add notification to dismissed
                PreferenceStore.getInstance().addDismissed(notificationItem.getKey() + notificationItem.getText());

                // Cancels through whichever instance mNotificationService holds at this moment:
                // the bound service once onServiceConnected has run, otherwise the one created in
                // onCreateView.
                mNotificationService.cancelMatchingNotifications(notifications.get(swipedPosition));

                // When the adapter is locked, the card stays visible as pending and the adapter
                // removes it after its delay. Otherwise it is removed from the list and the cards
                // straight away.
                if (adapter.isLocked()) {
                    adapter.markPendingRemoval(swipedPosition);
                } else {
                    adapter.notifyItemRemoved(swipedPosition);
                    adapter.removeItem(swipedPosition);
                }

                // The key must split into at least five "|"-separated fields, or indexing throws.
                // Fields one, two, three and five are kept and the fourth becomes "null":
                // "0|com.whatsapp|1|chat|10123" becomes "0|com.whatsapp|1|null|10123". The service
                // is then asked to cancel again with that key and a "null" tag.
                if (isOnlyWhatsapp(notificationItem)) {
                    String[] keySplit = notificationItem.getKey().split("\\|");
                    String keyUser = keySplit[0];
                    String keyPackage = keySplit[1];
                    String keyId = keySplit[2];
                    String keyUid = keySplit[4];
                    notificationItem.setTag("null");
                    notificationItem.setKey(keyUser + "|" + keyPackage + "|" + keyId + "|null|" + keyUid);
                    mNotificationService.cancelMatchingNotifications(notificationItem);
                }
            }

            Drawable background;
            boolean initiated;

            private void initBackground() {
                background = new ColorDrawable(Color.TRANSPARENT);
                initiated = true;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                // skip view holders that are no longer in the adapter
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // Returning before super means no swipe offset is drawn for a holder whose
                    // item has already left the adapter.
                    return;
                }

                if (!initiated) {
                    initBackground();
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A card already pending removal in locked mode gets no swipe directions, so it
                // cannot be swiped a second time during its delay.
                int position = viewHolder.getAdapterPosition();
                NotificationAdapter adapter = (NotificationAdapter) recyclerView.getAdapter();
                if (adapter.isLocked() && adapter.isPending(position)) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Sets up the dividers in between the notification cards as well as the related animations
     */
    private void setupDividerDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean initialized;

            private void initBackground() {
                background = new ColorDrawable(Color.TRANSPARENT);
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initialized) {
                    initBackground();
                }

                // Draws only while the item animator runs, i.e. while cards slide after an insert
                // or removal; when idle, only the default decoration drawing happens.
                if (parent.getItemAnimator().isRunning()) {

                    int width = parent.getWidth();
                    int childCount = parent.getLayoutManager().getChildCount();
                    View prevAnimatedChild = null;
                    View nextAnimatedChild = null;

                    // Finds the last child moving up (negative translation) and the first child
                    // moving down (positive translation). The gap between them is the area that
                    // opens during the animation.
                    for (int i = 0; i < childCount; ++i) {
                        View child = parent.getLayoutManager().getChildAt(i);

                        if (child.getTranslationY() < 0) {
                            prevAnimatedChild = child;
                        } else if (child.getTranslationY() > 0) {
                            if (nextAnimatedChild == null) {
                                nextAnimatedChild = child;
                            }
                        }
                    }

                    int top;
                    int bottom;

                    // Example: the previous child's bottom is 200 with translation -100, giving
                    // top 100. The next child's top is 300 with translation 50, giving bottom 350.
                    // The background then fills rows 100 to 350 across the full width. With
                    // neither child moving, the bounds are empty.
                    if (prevAnimatedChild != null && nextAnimatedChild != null) {
                        top = prevAnimatedChild.getBottom() + (int) prevAnimatedChild.getTranslationY();
                        bottom = nextAnimatedChild.getTop() + (int) nextAnimatedChild.getTranslationY();
                    } else if (prevAnimatedChild != null) {
                        top = prevAnimatedChild.getBottom() + (int) prevAnimatedChild.getTranslationY();
                        bottom = prevAnimatedChild.getBottom();
                    } else if (nextAnimatedChild != null) {
                        top = nextAnimatedChild.getTop();
                        bottom = nextAnimatedChild.getTop() + (int) nextAnimatedChild.getTranslationY();
                    } else {
                        top = 0;
                        bottom = 0;
                    }

                    background.setBounds(0, top, width, bottom);
                    background.draw(c);
                }

                super.onDraw(c, parent, state);
            }
        });
    }

    /**
     * Checks if a notification is allowed to be shown or not based on its package name.
     *
     * @param packagename package name of the notifying application
     * @return true if notification is allowed, false if forbidden
     */
    private boolean isAllowedApp(String packagename) {
        // Returns false when the package equals an entry of the notAllowedApps string array,
        // ignoring case, or equals this app's own package name; both tests are made per array
        // entry.
        boolean notificationAllowed = true;

        Context appContext = getActivity().getApplicationContext();

        String[] notAllowedApps = getActivity().getResources().getStringArray(R.array.notAllowedApps);
        for (String na : notAllowedApps) {
            if (na.equalsIgnoreCase(packagename) || packagename.equalsIgnoreCase(appContext.getPackageName())) {
                notificationAllowed = false;
                break;
            }
        }

        return notificationAllowed;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists. -1 comes back only if
     * the lookup throws.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: the background image, buttons and list exist before the first refresh
        // and before any receiver can fire. Receivers are registered last, after the initial
        // refreshNotifications.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_lock, container, false);

        viewCreated = true;
        View tutorialLayout = rootView.findViewById(R.id.tutorial);

        // Defaults are registered before the lookup; the stored name comes back lower-cased.
        LayoutStyleRegistry.getInstance().registerDefaults();
        buttonLayout = LayoutStyleRegistry.getInstance().getLayout(PreferenceStore.getInstance().getButtonLayout());
        // The number of buttons is read from PreferenceStore once, here; later layout swaps reuse
        // this array at this size.
        buttons = new ImageButton[PreferenceStore.getInstance().getNumOfButtons()];
        buttonLayout.addButtons(getContext(), rootView.findViewById(R.id.accordionView2), shortcutNames, buttons);

        mNotificationService = new NotificationService();
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d("NOTIF", "NLS Started");
                NotificationService.LocalBinder binder = (NotificationService.LocalBinder) service;
                mNotificationService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("NOTIF", "NLS Stopped");
            }
        };

        // The tutorial overlay follows the stored preference each time the view is created.
        if (PreferenceStore.getInstance().isDisplayTutorial()) {
            tutorialLayout.setVisibility(View.VISIBLE);
        } else {
            tutorialLayout.setVisibility(View.GONE);
        }

        String imgUrl = null;
        // With the angular flag set, the background is decoded from a file. If the named file is
        // not in app storage, the stored background preferences are reset (flag off, image name
        // "cricket", URL null) and a drawable resource is used instead.
        if (PreferenceStore.getInstance().isBackgroundAngular()) {
            if (hasLocalFile(PreferenceStore.getInstance().getBackgroundImageName() + ".png")) {
                Bitmap bitmap = BitmapFactory.decodeFile(PreferenceStore.getInstance().getBackgroundUrl() + ".png");
                bgCleanLockScreen = (ImageView) rootView.findViewById(R.id.activitylockImg);

                bgCleanLockScreen.setImageBitmap(bitmap);
            } else {
                PreferenceStore.getInstance().setBackgroundAngular(false);
                PreferenceStore.getInstance().setBackgroundImageName("cricket");
                PreferenceStore.getInstance().setBackgroundUrl(null);
                imgUrl = PreferenceStore.getInstance().getBackgroundUrl();
                bgCleanLockScreen = (ImageView) rootView.findViewById(R.id.activitylockImg);
                bgCleanLockScreen.setImageResource(getResourceId(imgUrl, "drawable", getContext().getPackageName()));

            }
        } else {
            // Without the angular flag, the stored background URL is treated as the name of a
            // drawable resource in this app's package.
            imgUrl = PreferenceStore.getInstance().getBackgroundUrl();
            bgCleanLockScreen = (ImageView) rootView.findViewById(R.id.activitylockImg);
            bgCleanLockScreen.setImageResource(getResourceId(imgUrl, "drawable", getContext().getPackageName()));
        }

        // A fresh list is created for each view, before the adapter that wraps it.
        notifications = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        adapter = new NotificationAdapter(notifications);
        layoutManager = new LinearLayoutManager(getActivity());

        //Setup the divider decorations
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        // needed if we want it to change its size with the content
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        // Attaches the right-swipe dismiss behaviour to recyclerView; this must run after the
        // adapter is set, since the callbacks read its state.
        setupSwipeToDismiss();

        //Setup the background drawn during item animations
        setupDividerDecoration();

        //Check if we can access notifications from the phone
        if (!NotificationManagerCompat.getEnabledListenerPackages(getContext()).contains("com.midevex.cricketlock")) {
            // this is not going to work, ask user to allow...
            NotificationItem card = new NotificationItem();
            // A single placeholder card asks the user to grant notification access. It uses the
            // key "notificationPermission", the settings package, and this app's icon and
            // upper-cased name.
            card.setText("Please allow notifications");
            card.setPackageName("com.android.settings");
            card.setKey("notificationPermission");
            card.setTitle("Cricket Lock Screen");
            card.setIcon(drawableToBitmap(getContext().getApplicationContext().getDrawable(R.drawable.ic_start_name)));
            card.setAppName(getString(R.string.app_name).toUpperCase());
            notifications.add(card);
            adapter.notifyDataSetChanged();
        } else {
            // The service is started as well as bound, so it is not tied only to this binding.
            // BIND_AUTO_CREATE creates it if needed.
            Intent intent = new Intent(getContext(), NotificationService.class);

            //Bind
            getContext().startService(intent);
            getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            // set the cards to updated list
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("ContentValues", "onReceive notification_changed");
                    // LocalBroadcastManager delivers on the main thread, so the cards and adapter
                    // can be rebuilt directly here.
                    refreshNotifications(NotificationService.getCachedNotifications());
                }
            };

            // Registered on the application context's LocalBroadcastManager; onDestroyView and
            // onDestroy unregister through the same application-context instance.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(notificationReceiver, new IntentFilter("notification_changed"));
        }

        // The placeholder card added above survives this refresh only if getCachedNotifications
        // returns null; a non-null result clears the list first.
        refreshNotifications(NotificationService.getCachedNotifications());

        // set up button layout changed receiver/listener
        buttonLayoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("ContentValues", "onReceive button_layout_changed");
                // The old style removes its buttons before the new style is looked up. The new
                // style then refills the same buttons array, whose size was fixed when the view
                // was created.
                buttonLayout.removeButtons(getContext(), rootView.findViewById(R.id.accordionView2));
                buttonLayout = LayoutStyleRegistry.getInstance().getLayout(PreferenceStore.getInstance().getButtonLayout());
                buttonLayout.addButtons(getContext(), rootView.findViewById(R.id.accordionView2), shortcutNames, buttons);
            }
        };
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(buttonLayoutReceiver, new IntentFilter("button_layout_changed"));

        // set up background changed receiver/listener
        backgroundReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.d("ContentValues", "onReceive background_changed");
                        // decodeFile returns null when the file is missing or unreadable, and
                        // setImageBitmap(null) then clears the background.
                        Bitmap bitmap = BitmapFactory.decodeFile(PreferenceStore.getInstance().getBackgroundUrl() + ".png");
                        bgCleanLockScreen = (ImageView) rootView.findViewById(R.id.activitylockImg);

                        bgCleanLockScreen.setImageBitmap(bitmap);
                    }
                };
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(backgroundReceiver, new IntentFilter("background_changed"));

        return rootView;
    }

    /**
     * Needs the view to exist; rootView is null after onDestroyView.
     */
    public void hideTutorial() {
        View tutorialLayout = rootView.findViewById(R.id.tutorial);
        tutorialLayout.setVisibility(View.GONE);
    }

    /**
     * The name is resolved in the app's files directory. Any exception, such as the fragment
     * having no context, yields false.
     */
    public boolean hasLocalFile(String name) {

        File file;
        try {
            file = getContext().getFileStreamPath(name);

            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;

        // The fragment may be told it is visible before onStart, so the isStarted flag keeps
        // hideTutorial from running that early.
        if (isStarted && isUserVisible && !PreferenceStore.getInstance().isDisplayTutorial()) {
            hideTutorial();
        }
    }

    /**
     * Only when the RecyclerView detaches from the window does the listener clear its adapter and
     * null the field. The buttons and root view are dropped, receivers unregistered and the
     * service unbound, then the framework teardown runs.
     */
    @Override
    public void onDestroyView() {
        //Destroy the adapter view layout resources
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                recyclerView.setAdapter(null);
                recyclerView = null;
            }
        });
        buttons = null;
        rootView.removeAllViews();
        rootView = null;
        // onCreateView registers and binds again for the next view.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
        broadcasts.unregisterReceiver(notificationReceiver);
        broadcasts.unregisterReceiver(buttonLayoutReceiver);
        broadcasts.unregisterReceiver(backgroundReceiver);
        try {
            getContext().unbindService(mConnection);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Repeats the view and service cleanup behind null checks, because onDestroyView may
        // already have released these.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }


        // Exceptions are swallowed because unbinding throws when the bind was never made, as in
        // the no-permission branch, or was already undone in onDestroyView.
        if (mConnection != null) {
            try {
                getContext().unbindService(mConnection);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

        }

        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(notificationReceiver);
        }

        if (backgroundReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(backgroundReceiver);
        }

        if (buttonLayoutReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(buttonLayoutReceiver);
        }

        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }

        // Resets the stored webview refresh value to 0 whenever the fragment is destroyed.
        PreferenceStore.getInstance().setWebviewRefresh(0L);
        super.onDestroy();
    }
}
