/*
 * Binds NotificationItem cards from a list it shares with its owner, and supports delayed removal.
 * While locked, markPendingRemoval flags an item and posts a runnable that removes it three
 * seconds later. isPending lets the swipe callback refuse a card that is already flagged.
 * removeItem drops an item from both the pending list and the shown list and notifies the
 * RecyclerView. The Handler is created on the thread that builds the adapter, so the delayed
 * removals run on that thread.
 */
package com.midevex.cricketlock;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class NotificationAdapter extends RecyclerView.Adapter {
    public List<NotificationItem> items;
    boolean locked;
    private Handler handler = new Handler(); // handler for running delayed runnables
    /**
     * Runnables are keyed by item text, so two pending items with equal text share one entry, and
     * the later one replaces the earlier.
     */
    private HashMap<String, Runnable> pendingRemovals = new HashMap<>();
    private List<NotificationItem> pendingItems;

    public NotificationAdapter(ArrayList<NotificationItem> items) {
        this.items = items;
        pendingItems = new ArrayList<>();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        // Each holder receives the same items list the adapter uses, not a copy.
        return new AppListViewHolder(cardView, items);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppListViewHolder vh = (AppListViewHolder) holder;
        NotificationItem item = items.get(position);

        vh.titleView.setText(item.getTitle());
        vh.contentView.setText(item.getText());
        vh.appNameView.setText(item.getAppName());

        // A missing icon clears the one a recycled holder shows.
        if (item != null && item.getIcon() != null) {
            vh.iconView.setImageBitmap(item.getIcon());
        } else {
            vh.iconView.setImageBitmap(null);
        }

        if (pendingItems == null) {
            return;
        }

        if (!pendingItems.contains(item)) {
            vh.titleView.setText(item.getTitle());
            vh.appNameView.setText(item.getAppName());
            vh.contentView.setText(item.getText());
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void markPendingRemoval(int position) {
        // The item object, not the position, is captured, because earlier removals shift
        // positions. At run time indexOf finds where it sits then.
        final NotificationItem item = items.get(position);
        if (!pendingItems.contains(item)) {
            pendingItems.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);

            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    removeItem(items.indexOf(item));
                }
            };
            // 3000 ms is the window during which the card stays shown in its pending state before
            // removal.
            handler.postDelayed(pendingRemovalRunnable, 3000);
            pendingRemovals.put(item.getText(), pendingRemovalRunnable);
        }
    }

    /**
     * An item is first removed from pendingItems, then taken out of the shown list by position.
     * Positions are reported to RecyclerView, followed by a full refresh.
     */
    public void removeItem(int position) {
        NotificationItem item = items.get(position);
        if (pendingItems.contains(item)) {
            pendingItems.remove(item);
            notifyDataSetChanged();
        }

        if (items.contains(item)) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    public boolean isPending(int position) {
        NotificationItem item = items.get(position);
        return pendingItems.contains(item);
    }
}
