/*
 * Lock-screen layout that shows a single SwipeView slider instead of separate action buttons; the
 * slider handles dragging and finishing on its own. The static block registers a prototype under
 * "swipe", and copy() returns a new instance. addButtons keeps the created view in swipeView so
 * removeButtons can pull that same view out of the placeholder. The action names and button arrays
 * passed in are not used by this layout.
 */
package com.midevex.cricketlock.buttons;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midevex.cricketlock.R;

public class SwipeButton extends LayoutStyle {
    /**
     * Slider added by the latest addButtons call; removeButtons removes this exact view.
     */
    View swipeView;

    // self registration
    static {
        LayoutStyleRegistry.getInstance().register("swipe", new SwipeButton());
    }

    @Override
    public LayoutStyle copy() {
        return newInstance();
    }

    @Override
    public void removeButtons(Context context, View lockView) {
        FrameLayout unlockButtonPlaceHolder = (FrameLayout) lockView.findViewById(R.id.accordionView2);
        unlockButtonPlaceHolder.removeView(swipeView);
    }

    @Override
    public void addButtons(Context context, View lockView, String[] actions, ImageButton[] actionbuttons) {
        FrameLayout unlockButtonPlaceHolder = (FrameLayout) lockView.findViewById(R.id.accordionView2);

        int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        SwipeView newSwipeView = new SwipeView(context);
        // Convert 100dp to pixels
        int custom_height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                100,
                context.getResources().getDisplayMetrics()
        );
        // Fixed 300dp by 100dp box; at density 2.0 that is 600 by 200 pixels, centered at the
        // bottom with a 32px margin.
        int fixed_width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                300,
                context.getResources().getDisplayMetrics()
        );
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                fixed_width,
                custom_height
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = marginBottom;
        newSwipeView.setLayoutParams(layoutParams);

        unlockButtonPlaceHolder.addView(newSwipeView);
        swipeView = newSwipeView;
    }


    /**
     * Left empty: all motion for this style comes from the slider's own touch listener.
     */
    @Override
    public void animateButtons(ImageView gradient, Context context, ImageButton unlockButtonFinal, ImageButton[] actionbuttons, View lockView, String[] actions) {
    }

    public SwipeButton newInstance() {
        return new SwipeButton();
    }

}
