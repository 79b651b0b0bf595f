/*
 * Opens the phone dialer and finishes the calling activity; a prototype is registered under
 * "phoneButton" when the class initializes.
 */
package com.midevex.cricketlock.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PhoneButtonAction extends ButtonAction {
    static {
        ButtonActionRegistry.getInstance().register("phoneButton", new PhoneButtonAction());
    }
    @Override
    public ButtonAction copy() {
        return newInstance();
    }
    @Override
    public void performAction(Context context) {
        // ACTION_DIAL with no number opens an empty dialer; the context must be an Activity for
        // the finish cast below.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public PhoneButtonAction newInstance() {
        return new PhoneButtonAction();
    }
}
