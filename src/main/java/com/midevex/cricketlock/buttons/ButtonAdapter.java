/*
 * Supplies a RecyclerView with one ImageButton per entry in resourceNames, each showing the
 * drawable of that name on the "circle" background. Binding tags each button with its resource
 * name plus "Button". A click looks that tag up in ButtonActionRegistry and runs a fresh copy of
 * the matching action against the adapter's context. The item count comes from the buttons list,
 * so that list and resourceNames must be the same length.
 */
package com.midevex.cricketlock.buttons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midevex.cricketlock.R;
import com.midevex.cricketlock.preferences.PreferenceStore;

import java.util.ArrayList;

public class ButtonAdapter extends RecyclerView.Adapter {
    private ArrayList<ImageButton> buttons;
    private Context context;
    private View rootView;
    private String url;

    private String facebookUrl;
    private String whatsappUrl;
    ArrayList<String> resourceNames;

    public ButtonAdapter(Context context, View rootView, ArrayList<String> resourceNames, ArrayList<ImageButton> buttons, ImageView gradiant) {
        this.buttons = buttons;
        this.context = context;
        this.rootView = rootView;
        this.resourceNames = resourceNames;

        url = PreferenceStore.getInstance().getHpUrlFull();
        facebookUrl = context.getResources().getString(R.string.facebook_url_fallback);
        whatsappUrl = context.getResources().getString(R.string.whatsapp_url_fallback);
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindButton((ButtonViewHolder) holder, position);
    }


    public void bindButton(ButtonViewHolder holder, int position) {
        final ImageButton clickedButton = buttons.get(position);
        ImageButton button = holder.button;
        // getIdentifier resolves a drawable by name at runtime and yields 0 when no drawable has
        // that name.
        int id = context.getResources().getIdentifier(resourceNames.get(position), "drawable", context.getPackageName());
        int bg = context.getResources().getIdentifier("circle", "drawable", context.getPackageName());
        button.setImageResource(id);
        button.setBackgroundResource(bg);
        // The tag is the registry key: resource name "phone" becomes "phoneButton", the key
        // PhoneButtonAction is registered under.
        button.setTag(resourceNames.get(position) + "Button");


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = v.getTag().toString();
                // Registering the defaults on each click rebuilds the six standard entries and
                // replaces any prototype under those keys, so the lookup works even if nothing
                // registered them before.
                ButtonActionRegistry.getInstance().registerDefaults();
                ButtonActionRegistry.getInstance().getAction(tag).performAction(context);
            }
        });
    }

    /**
     * The row layout is inflated without attaching it to the parent, because RecyclerView attaches
     * it itself.
     */
    public ButtonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_imagebutton, parent, false);
        return new ButtonViewHolder(view);
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ImageButton button;

        public ButtonViewHolder(View view) {
            super(view);
            button = (ImageButton) view.findViewById(R.id.image_button);
        }
    }

}
