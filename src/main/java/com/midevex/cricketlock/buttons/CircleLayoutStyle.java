/*
 * Builds the main button and its sub-buttons on a FrameLayout and, on expansion, spreads the
 * sub-buttons along a half circle above the main button. addButtons creates getNumOfButtons()
 * stacked, invisible buttons, shows only the first and gives it a ButtonTouchListener.
 * animateButtons, reached through that listener, fades in the gradient, places each sub-button and
 * attaches a ButtonDragListener. removeButtons walks the list built by addButtons, so addButtons
 * must run first on the same instance.
 */
package com.midevex.cricketlock.buttons;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midevex.cricketlock.R;
import com.midevex.cricketlock.preferences.PreferenceStore;

import java.util.ArrayList;

public class CircleLayoutStyle extends LayoutStyle {
    static {
        LayoutStyleRegistry.getInstance().register("circle", new CircleLayoutStyle());
    }

    ArrayList<ImageButton> buttons;

    @Override
    public LayoutStyle copy() {
        return newInstance();
    }

    @Override
    public void removeButtons(Context context, View rootView) {
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.accordionView2);
        for (ImageButton button : buttons) {
            frameLayout.removeView(button);
        }
    }

    @Override
    public void addButtons(Context context, View rootView, String[] resourceNames, ImageButton[] buttons) {
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.accordionView2);
        ImageView gradiant = (ImageView) frameLayout.findViewById(R.id.gradiant);

        // A new list on each call, so removeButtons removes only the views from the latest
        // addButtons.
        this.buttons = new ArrayList<ImageButton>();

        // resourceNames and the caller's array must each hold at least getNumOfButtons() entries.
        for (int i = 0; i < PreferenceStore.getInstance().getNumOfButtons(); i++) {
            ImageButton button = new ImageButton(context);
            int id = context.getResources().getIdentifier(resourceNames[i], "drawable", context.getPackageName());
            int bg = context.getResources().getIdentifier("circle", "drawable", context.getPackageName());
            button.setImageResource(id);
            button.setBackgroundResource(bg);

            // 56 dp and 16 dp converted to pixels: at density 2.0 they are 112 px and 32 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            // Every button starts at the same bottom-centre spot, so the sub-buttons lie under the
            // main one until animateButtons moves them.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = margin;
            button.setLayoutParams(params);
            button.setClickable(true);
            button.setFocusable(true);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setElevation(0);
            button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.trans));
            button.setVisibility(View.INVISIBLE);
            gradiant.setClickable(false);

            if (i == 0) {
                gradiant.setClickable(true);
                button.setVisibility(View.VISIBLE);
                // Only the main button takes touches; the listener receives the caller's array,
                // which this loop is still filling and which it reads only when touched.
                button.setOnTouchListener(new ButtonTouchListener(context, buttons, gradiant, rootView, resourceNames));
            }


            button.setTag(resourceNames[i] + "Button");

            buttons[i] = button;
            frameLayout.addView(button);

            this.buttons.add(button);
        }
    }

    @Override
    public void animateButtons(ImageView gradiant, Context context, ImageButton firstBttn, ImageButton[] buttons, View rootView, String[] resourceNames) {
        gradiant.setVisibility(View.VISIBLE);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(gradiant, "alpha", 0f, 1f);
        fadeAnim.setDuration(350);
        fadeAnim.start();
        gradiant.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        double x, y;

        int numOfButtons = PreferenceStore.getInstance().getNumOfButtons();

        //Perform cool semicircle animation

        double myAng = 0;
        double newAngle = 0;
        double radius = width / 2.5;
        double bttnSize = 120;


        for (int i = 1; i < numOfButtons; i++) { //i > 0 because we just want sub buttons
            // Example on a 1080 by 1920 px display with 5 buttons: the radius is 432 and the step
            // is 60°. Sub-button 1 at 0° gets x = main X + 432 and y = 120 + 0 + 120 = 240, so Y =
            // 1680. Sub-button 2 at 60° gets x = main X + 216 and y = (int)(120 + 374.1 + 120) =
            // 614, so Y = 1306.
            x = firstBttn.getX() + radius * Math.cos(newAngle);
            y = bttnSize + radius * Math.sin(newAngle);
            // Integer division: 5 buttons give 60° steps. The angle advances only after x and y
            // are computed, so sub-button 1 sits at 0° (right of the main button) and 5 buttons
            // land at 0, 60, 120 and 180°. With 2 buttons the one sub-button needs no step.
            myAng = myAng + (180 / Math.max(1, numOfButtons - 2));
            y = (int) (y + bttnSize);
            newAngle = myAng * Math.PI / 180;
            buttons[i].setX((int) x);
            // Y is measured from the top of the screen, so subtracting from the display height
            // places a larger sine higher up.
            buttons[i].setY(height - ((int) y));
            ButtonAnimator.getInstance().expand(buttons[i], firstBttn);
            // Each sub-button becomes a drop target, so releasing the dragged main button on it
            // runs its action.
            buttons[i].setOnDragListener(new ButtonDragListener(context, buttons, gradiant));
        }

    }

    public CircleLayoutStyle newInstance() {
        return new CircleLayoutStyle();
    }
}
