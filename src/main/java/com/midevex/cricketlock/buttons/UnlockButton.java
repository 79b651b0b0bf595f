/*
 * Button action registered as "unlockButton" that finishes the Activity passed in as context;
 * copy() returns a fresh instance of the registered prototype.
 */
package com.midevex.cricketlock.buttons;

import android.app.Activity;
import android.content.Context;

public class UnlockButton extends ButtonAction {

    // self registration
    static {
        ButtonActionRegistry.getInstance().register("unlockButton", new UnlockButton());
    }

    @Override
    public ButtonAction copy() {
        return newInstance();
    }

    @Override
    public void performAction(Context context) {
        ((Activity)(context)).finish();
    }

    public UnlockButton newInstance() {
        return new UnlockButton();
    }


}
