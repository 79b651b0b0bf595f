package com.midevex.cricketlock.buttons;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Strategy for placing buttons. In every array, index 0 is the main button that is touched, and
 * indices 1 onward are the sub-buttons that expand from it.
 */
public abstract class LayoutStyle {

    //Abstract method to animate buttons
    public abstract void animateButtons(ImageView gradientView, Context context, ImageButton mainBttn, ImageButton[] buttons, View rootView, String[] resourceNames);

    //Abstract method to add buttons to layout
    public abstract void addButtons(Context context, View rootView, String[] resourceNames, ImageButton[] buttons);

    //Abstract method to remove buttons from layout
    public abstract void removeButtons(Context context, View rootView);

    //Abstract method to create a new copy of this strategy
    public abstract LayoutStyle copy();

}
