package com.midevex.cricketlock.buttons;

import android.content.Context;

/**
 * One instance is registered per tag and copied on each lookup, so copy must return a new
 * instance.
 */
abstract class ButtonAction {

    //Abstract method to perform an action
    public abstract void performAction(Context context);

    public abstract ButtonAction copy();

}
