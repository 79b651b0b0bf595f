package com.midevex.cricketlock.buttons;

import android.view.View;

/**
 * Moves the sub-buttons out from the main button and back onto it.
 */
public class ButtonAnimator {
    private static final ButtonAnimator instance = new ButtonAnimator();
    private static final long DURATION_MS = 300;

    public static ButtonAnimator getInstance() {
        return instance;
    }

    /**
     * Shows the button and moves it from the main button to the place that the layout style has
     * just set.
     */
    public void expand(View button, View mainButton) {
        float x = button.getX();
        float y = button.getY();
        button.setX(mainButton.getX());
        button.setY(mainButton.getY());
        button.setVisibility(View.VISIBLE);
        button.animate().x(x).y(y).setDuration(DURATION_MS).start();
    }

    /**
     * Moves the button back onto the main button; ButtonDragListener hides it afterwards.
     */
    public void collapse(View button, View mainButton) {
        button.animate().x(mainButton.getX()).y(mainButton.getY()).setDuration(DURATION_MS).start();
    }
}
