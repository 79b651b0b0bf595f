/*
 * Holds LayoutStyle prototypes by name in a static map and hands out fresh copies; the singleton
 * is created on the first getInstance call.
 */
package com.midevex.cricketlock.buttons;

import java.util.HashMap;

public class LayoutStyleRegistry {
    private static LayoutStyleRegistry instance;
    /**
     * Null until registerDefaults runs; register and getLayout throw NullPointerException before
     * then.
     */
    private static HashMap layouts;

    private LayoutStyleRegistry() {
    }

    public static LayoutStyleRegistry getInstance() {
        if (instance == null) {
            instance = new LayoutStyleRegistry();
        }
        return instance;
    }

    public LayoutStyle getLayout(String tag) {
        LayoutStyle action = (LayoutStyle) layouts.get(tag);
        return action.copy();
    }

    public void register(String name, LayoutStyle buttonAction) {

        layouts.put(name, buttonAction);
    }

    public void registerDefaults() {
        // A new map drops every earlier registration, including those made by the style classes'
        // static blocks.
        layouts = new HashMap();
        register("circle", new CircleLayoutStyle());
        register("horizontal", new HorizontalLayoutStyle());
        register("quater", new QuarterLayoutStyle());
        register("roller", new RollerButton());
        register("swipe", new SwipeButton());
    }
}
