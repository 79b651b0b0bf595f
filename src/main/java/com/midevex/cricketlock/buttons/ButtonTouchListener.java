/*
 * Handles touches on the main button according to the stored layout name. For "roller", presses
 * alternate between expanding the buttons and hiding the RecyclerView. Every other layout expands
 * its sub-buttons and starts a drag of the main button, which ButtonDragListener then finishes.
 */
package com.midevex.cricketlock.buttons;

import android.content.ClipData;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midevex.cricketlock.R;
import com.midevex.cricketlock.preferences.PreferenceStore;

public final class ButtonTouchListener implements View.OnTouchListener {
    /**
     * At 0 the next roller press expands the buttons; at 1 it hides the RecyclerView. The value
     * lasts as long as this listener.
     */
    private int phase = 0; //used for 2-phase roller design, default value = 0
    private View rootView;
    private Context context;
    private ImageButton[] buttons;
    private ImageView gradiant;
    private String[] names;

    public ButtonTouchListener(Context context, ImageButton[] buttons, ImageView gradiant, View rootView, String[] resourceNames) {
        this.context = context;
        this.buttons = buttons;
        this.gradiant = gradiant;
        this.rootView = rootView;
        this.names = resourceNames;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String layoutStyle = PreferenceStore.getInstance().getButtonLayout();

        // Looked up on every touch, so a changed preference applies without reattaching the
        // listener; LayoutStyleRegistry must already hold its defaults.
        LayoutStyle layout = LayoutStyleRegistry.getInstance().getLayout(layoutStyle);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (layoutStyle.equals("roller")) {
                    if (phase == 0) {
                        phase = 1; //2-phase for rollers
                        layout.animateButtons(gradiant, context, buttons[0], buttons, rootView, names);
                    } else if (phase == 1) { //2-phase for rollers
                        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recyclerViewButtons);
                        rv.setVisibility(View.INVISIBLE);
                        phase = 0;
                    }
                } else {
                    layout.animateButtons(gradiant, context, buttons[0], buttons, rootView, names);
                    // The touched view travels as the drag's local state, which ButtonDragListener
                    // reads back on ACTION_DRAG_ENDED to show it again.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                    //deprecated in API 24
                    v.startDrag(data, shadowBuilder, v, 0);
                    // Hidden so that only the drag shadow shows while dragging.
                    v.setVisibility(View.INVISIBLE);
                }

                return true;
            case MotionEvent.ACTION_UP:
                v.performClick();

                return true;
            default:
                // Other actions, such as moves, are left unconsumed.
                return false;

        }
    }
}
