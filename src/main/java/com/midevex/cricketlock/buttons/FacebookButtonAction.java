/*
 * Opens the Facebook app when its launch intent is available, and otherwise opens the fallback URL
 * string in a browser; a prototype is registered under "facebookButton" when the class
 * initializes.
 */
package com.midevex.cricketlock.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midevex.cricketlock.R;

public class FacebookButtonAction extends ButtonAction {
    static {
        ButtonActionRegistry.getInstance().register("facebookButton", new FacebookButtonAction());
    }
    private void openIntentOrFallback(Intent facebookIntent, String url, Context context) {
        if (facebookIntent != null) {
            // Only the app path finishes the caller, so the context must be an Activity here or
            // the cast throws ClassCastException.
            context.startActivity(facebookIntent);
            ((Activity) context).finish();
        } else {
            openUrl(url, context);
        }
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

        String url = context.getResources().getString(R.string.facebook_url_fallback);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which selects the browser fallback.
        Intent browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        openIntentOrFallback(browserIntent, url, context);
    }

    public FacebookButtonAction newInstance() {
        return new FacebookButtonAction();
    }
}
