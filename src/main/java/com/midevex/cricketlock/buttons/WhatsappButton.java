/*
 * Button action registered as "whatsappButton" that starts the messaging app through its package's
 * launch intent. When the package manager returns no launch intent, it opens a fallback URL taken
 * from string resources instead. Only the app path finishes the calling Activity; the web path
 * leaves it open.
 */
package com.midevex.cricketlock.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midevex.cricketlock.R;

public class WhatsappButton extends ButtonAction {

    // self registration
    static {
        ButtonActionRegistry.getInstance().register("whatsappButton", new WhatsappButton());
    }

    /**
     * The Context is cast to Activity only on the launch path, so the fallback path works with any
     * Context.
     */
    private void launchOrFallback(Intent launchIntent, String url, Context context) {
        if (launchIntent != null) {
            context.startActivity(launchIntent);
            ((Activity) context).finish();
        } else {
            openUrl(url, context);
        }
    }

    private void openUrl(String url, Context context) {
        // ACTION_VIEW with the parsed URL lets the system choose which app handles the link.
        Intent launchWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(launchWeb);
    }

    @Override
    public ButtonAction copy() {
        return newInstance();
    }

    @Override
    public void performAction(Context context) {

        // The fallback URL comes from resources, so it can change without code edits.
        String whatsappWebUrl = context.getResources().getString(R.string.whatsapp_url_fallback);
        // Whatsapp
        Intent launchWhatsapp = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        launchOrFallback(launchWhatsapp, whatsappWebUrl, context);
    }

    public WhatsappButton newInstance() {
        return new WhatsappButton();
    }
}
