/*
 * Opens the full URL stored in PreferenceStore with whichever app handles ACTION_VIEW for it; a
 * prototype is registered under "chromeButton" when the class initializes.
 */
package com.midevex.cricketlock.buttons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midevex.cricketlock.preferences.PreferenceStore;

public class ChromeButtonAction extends ButtonAction {
    static {
        ButtonActionRegistry.getInstance().register("chromeButton", new ChromeButtonAction());
    }

    private void openUrl(String url, Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

        @Override
    public ButtonAction copy() {
        return newInstance();
    }
    @Override
    public void performAction(Context context) {
        // Read when the action runs, so the current preference is used.
        String hpUrlFull = PreferenceStore.getInstance().getHpUrlFull();
        openUrl(hpUrlFull, context);
    }

    public ChromeButtonAction newInstance() {
        return new ChromeButtonAction();
    }
}
