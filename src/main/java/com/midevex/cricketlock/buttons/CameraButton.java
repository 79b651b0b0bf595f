package com.midevex.cricketlock.buttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraButton extends ButtonAction {

    // self registration
    static {
        ButtonActionRegistry.getInstance().register("cameraButton", new CameraButton());
    }

    @Override
    public ButtonAction copy() {
        return newInstance();
    }

    /**
     * Opens the camera, then closes the activity. Context must be an Activity for the cast.
     */
    @Override
    public void performAction(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public CameraButton newInstance() {
        return new CameraButton();
    }
}
