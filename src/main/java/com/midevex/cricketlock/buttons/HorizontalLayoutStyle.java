/*
 * Builds the main button and its sub-buttons on a FrameLayout and, on expansion, lays the
 * sub-buttons out in one row at a fixed height. addButtons creates stacked, invisible buttons and
 * wires a ButtonTouchListener to the first. animateButtons places buttons 1 and up, hands each to
 * ButtonAnimator.expand and makes it a drop target through ButtonDragListener. removeButtons
 * detaches the views recorded by the last addButtons on this instance.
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

public class HorizontalLayoutStyle extends LayoutStyle {
    static {
        LayoutStyleRegistry.getInstance().register("horizontal", new HorizontalLayoutStyle());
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
        // Replaced on each call; removeButtons throws NullPointerException if addButtons never ran
        // on this instance.
        this.buttons = new ArrayList<ImageButton>();

        for (int i = 0; i < PreferenceStore.getInstance().getNumOfButtons(); i++) {
            ImageButton button = new ImageButton(context);
            int id = context.getResources().getIdentifier(resourceNames[i], "drawable", context.getPackageName());
            int bg = context.getResources().getIdentifier("circle", "drawable", context.getPackageName());
            button.setImageResource(id);
            button.setBackgroundResource(bg);

            // A 56 dp square with a 16 dp bottom margin: at density 3.0 they are 168 px and 48 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = margin;
            button.setLayoutParams(params);
            button.setClickable(true);
            button.setFocusable(true);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setElevation(0);
            button.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.trans));
            button.setVisibility(View.INVISIBLE);

            // View ids run from 1 to numOfButtons in array order, so the main button gets 1.
            button.setId((i + 1));

            if (i == 0) {
                button.setVisibility(View.VISIBLE);
                // The listener receives the caller's array, which this loop fills and which the
                // listener uses when touched.
                button.setOnTouchListener(new ButtonTouchListener(context, buttons, gradiant, rootView, resourceNames));
            }

            button.setTag(resourceNames[i] + "Button");
            buttons[i] = button;
            frameLayout.addView(button);

            this.buttons.add(button);

        }
    }

    @Override
    public void animateButtons(ImageView gradiant, Context context, ImageButton mainBttn, ImageButton[] buttons, View rootView, String[] resourceNames) {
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


        //Perform cool horizontal animation
        int numOfButtons = PreferenceStore.getInstance().getNumOfButtons();

        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.accordionView1);
        // The integer division runs before the double conversion: 1080 px over 4 sub-buttons gives
        // 270, and over 7 gives 154 rather than 154.3. numOfButtons must be at least 2, because 1
        // divides by zero and throws ArithmeticException.
        double div = width / ((numOfButtons - 1));
        for (int i = 1; i < numOfButtons; i++) {
            // Sub-buttons start at the left edge and step by div: with 270 they sit at 0, 270, 540
            // and 810, so the row stops one step short of the right edge.
            double x = (i - 1) * div;
            // A fixed 500 px above the bottom of the display, e.g. Y = 1420 on a 1920 px tall
            // screen, at any density.
            double y = height - 500; //500 offset
            y = (int) y;
            x = (int) x;
            buttons[i].setX((int) x);
            buttons[i].setY((int) y);
            ButtonAnimator.getInstance().expand(buttons[i], mainBttn);
            // Makes each sub-button a drop target for the dragged main button.
            buttons[i].setOnDragListener(new ButtonDragListener(context, buttons, gradiant));
        }

    }

    public HorizontalLayoutStyle newInstance() {
        return new HorizontalLayoutStyle();
    }
}
