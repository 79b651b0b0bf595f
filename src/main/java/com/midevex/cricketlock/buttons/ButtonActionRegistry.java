/*
 * Maps button tags such as "phoneButton" to ButtonAction prototypes in one shared HashMap; a
 * lookup returns a fresh copy, never the stored prototype.
 */
package com.midevex.cricketlock.buttons;

import java.util.HashMap;

public class ButtonActionRegistry {
    private static ButtonActionRegistry instance = new ButtonActionRegistry();
    private HashMap actions = new HashMap();

    public static ButtonActionRegistry getInstance() {
        return instance;
    }

    public ButtonAction getAction(String tag) {

        ButtonAction action = (ButtonAction) actions.get(tag);
        // The tag must be registered: for an unknown tag get returns null and copy then throws
        // NullPointerException.
        return action.copy();
    }
    public void register(String name, ButtonAction buttonAction) {
        actions.put(name, buttonAction);
    }

    /**
     * Registering an existing key replaces its prototype.
     */
    public void registerDefaults() {
        register("unlockButton", new UnlockButton());
        register("cameraButton", new CameraButton());
        register("whatsappButton", new WhatsappButton());
        register("chromeButton", new ChromeButtonAction());
        register("phoneButton", new PhoneButtonAction());
        register("facebookButton", new FacebookButtonAction());
    }
}
