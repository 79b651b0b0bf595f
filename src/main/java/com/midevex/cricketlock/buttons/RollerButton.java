/*
 * Lock-screen button layout that puts one round button at the bottom of the placeholder frame and,
 * when animated, fills a vertical list with the remaining action buttons. The static block
 * registers an instance under "roller" as a prototype, and copy() hands out fresh instances.
 * addButtons must run before removeButtons, because removeButtons walks the list that addButtons
 * creates. animateButtons reads the button count from the preference store and hands entries from
 * index 1 upward to a list adapter, leaving index 0 to the round button.
 */
package com.midevex.cricketlock.buttons;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midevex.cricketlock.R;
import com.midevex.cricketlock.preferences.PreferenceStore;

import java.util.ArrayList;

public class RollerButton extends LayoutStyle {

    /**
     * Views this instance put into the placeholder; rebuilt on every addButtons call so
     * removeButtons takes out exactly those views.
     */
    ArrayList<ImageButton> buttons;

    // self registration
    static {
        // Runs once when the class loads; the stored object serves only as the prototype that
        // copy() clones from.
        LayoutStyleRegistry.getInstance().register("roller", new RollerButton());
    }

    @Override
    public LayoutStyle copy() {
        return newInstance();
    }

    @Override
    public void removeButtons(Context context, View lockView) {
        FrameLayout unlockButtonPlaceHolder = (FrameLayout) lockView.findViewById(R.id.accordionView2);
        RecyclerView listView = (RecyclerView) lockView.findViewById(R.id.recyclerViewButtons);

        // Hiding the list here undoes the visibility that animateButtons turns on.
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        }

        for (ImageButton button : buttons) {
            unlockButtonPlaceHolder.removeView(button);
        }

    }

    @Override
    public void addButtons(Context context, View lockView, String[] actions, ImageButton[] actionbuttons) {
        FrameLayout unlockButtonPlaceHolder = (FrameLayout) lockView.findViewById(R.id.accordionView2);
        RecyclerView listView = (RecyclerView) lockView.findViewById(R.id.recyclerViewButtons);
        ImageView gradient = (ImageView) unlockButtonPlaceHolder.findViewById(R.id.gradiant);
        buttons = new ArrayList<>();

        ImageButton addButton = new ImageButton(context);
        // The first action string doubles as a drawable name; an unknown name makes getIdentifier
        // return 0.
        int imageId = context.getResources().getIdentifier(actions[0], "drawable", context.getPackageName());
        int buttonBackround = context.getResources().getIdentifier("circle", "drawable", context.getPackageName());

        addButton.setImageResource(imageId);
        addButton.setBackgroundResource(buttonBackround);

        // 56dp and 16dp become pixels for the current density, e.g. at density 3.0 a 168px square
        // button with a 48px bottom margin.
        int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
        int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());


        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        lparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lparams.bottomMargin = marginBottom;
        addButton.setLayoutParams(lparams);

        addButton.setClickable(true);
        addButton.setFocusable(true);
        addButton.setScaleType(ImageView.ScaleType.CENTER);
        addButton.setElevation(0);
        addButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.trans));

        addButton.setVisibility(View.VISIBLE);


        // The listener gets every action and button plus the gradient, so this single button
        // drives the expanded state.
        addButton.setOnTouchListener(new ButtonTouchListener(context, actionbuttons, gradient, lockView, actions));
        // Tag is the action name plus "Button", e.g. action "camera" gives "cameraButton".
        addButton.setTag(actions[0] + "Button");

        unlockButtonPlaceHolder.addView(addButton);
        buttons.add(addButton);
    }

    @Override
    public void animateButtons(ImageView gradient, Context context, ImageButton unlockButtonFinal, ImageButton[] actionbuttons, View lockView, String[] actions) {
        RecyclerView listView = (RecyclerView) lockView.findViewById(R.id.recyclerViewButtons);
        ArrayList<String> subActions = new ArrayList<>();
        ArrayList<ImageButton> subButtons = new ArrayList<>();

        // Starts at 1 because index 0 belongs to the round button; with 4 configured buttons,
        // indices 1 to 3 go to the list, so both arrays need at least that many entries.
        for (int i = 1; i < PreferenceStore.getInstance().getNumOfButtons(); i++) {
            subActions.add(actions[i]);
            subButtons.add(actionbuttons[i]);
        }

        listView.setAdapter(new ButtonAdapter(context, lockView, subActions, subButtons, gradient));
        // LinearLayoutManager defaults to vertical, so the sub buttons stack top to bottom.
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setVisibility(View.VISIBLE);

    }

    public RollerButton newInstance() {
        return new RollerButton();
    }
}
