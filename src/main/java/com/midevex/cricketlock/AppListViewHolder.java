package com.midevex.cricketlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevex.cricketlock.analytics.AnalyticsLogger;
import com.midevex.cricketlock.preferences.PreferenceStore;

import java.util.List;

class AppListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    List<NotificationItem> items;
    TextView titleView;
    TextView contentView;
    TextView appNameView;
    ImageView iconView;
    private AnalyticsLogger analytics;
    private int pollDelayMs;
    private Handler handler;
    private Runnable pollTask;

    public AppListViewHolder(View itemView, List<NotificationItem> items) {
        super(itemView);
        this.analytics = AnalyticsLogger.getInstance();
        this.pollDelayMs = 500;
        this.items = items;
        itemView.setOnClickListener(this);
        this.titleView = (TextView) itemView.findViewById(R.id.message_title);
        this.contentView = (TextView) itemView.findViewById(R.id.message_content);
        this.appNameView = (TextView) itemView.findViewById(R.id.application_name);
        this.iconView = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(final View view) {
        NotificationItem notificationItem = this.items.get(getAdapterPosition());
        if (notificationItem.getPackageName().equals("com.android.settings")) {
            this.analytics.logEvent("installation_flow", "start_notification_flow", view.getContext().getApplicationContext());
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            this.handler = new Handler();
            // Polls until the notification listener access has been granted or the activity is gone
            this.pollTask = new Runnable() {
                @Override
                public void run() {
                    boolean accessGranted = NotificationManagerCompat.getEnabledListenerPackages(view.getContext()).contains("com.midevex.cricketlock");
                    if (accessGranted) {
                        AppListViewHolder.this.analytics.logEvent("installation_flow", "notification_enabled", view.getContext().getApplicationContext());
                        PreferenceStore.getInstance().setDisplayPermission(false);
                        Intent intent = new Intent(view.getContext(), ScreenSlidePagerActivity.class);
                        view.getContext().startActivity(intent);
                        AppListViewHolder.this.handler.removeCallbacks(AppListViewHolder.this.pollTask);
                        ((Activity)view.getContext()).finish();
                        return;
                    }
                    else if (!((Activity) view.getContext()).isDestroyed()) {
                        AppListViewHolder.this.handler.postDelayed(AppListViewHolder.this.pollTask, AppListViewHolder.this.pollDelayMs);
                    }
                }
            };
            this.handler.postDelayed(this.pollTask, this.pollDelayMs);
        }
        else {
            Log.d("thepackageis", notificationItem.getPackageName());
            Intent launchIntentForPackage = view.getContext().getPackageManager().getLaunchIntentForPackage(notificationItem.getPackageName());
            if (launchIntentForPackage != null) {
                view.getContext().startActivity(launchIntentForPackage);
            }
        }
    }
}
