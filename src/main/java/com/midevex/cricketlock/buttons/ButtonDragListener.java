/*
 * Handles drag events on the sub-buttons while the main button is dragged. A drop vibrates for 100
 * ms and runs the ButtonAction registered under the target's tag. When the drag ends, the gradient
 * is hidden and each sub-button is passed with buttons[0] to ButtonAnimator.collapse. A posted
 * task then makes the dragged view visible again and hides the sub-buttons.
 */
package com.midevex.cricketlock.buttons;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.midevex.cricketlock.preferences.PreferenceStore;

public class ButtonDragListener implements View.OnDragListener {
    private ImageButton[] buttons;
    private ImageView gradiant;
    private Context context;

    public ButtonDragListener(Context context, ImageButton[] buttons, ImageView gradiant) {
        this.context = context;
        this.buttons = buttons;
        this.gradiant = gradiant;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        final int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            // v is the view this listener is attached to, which the layout styles set on each
            // sub-button, so the action is that of the button dropped onto.
            case DragEvent.ACTION_DROP:
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                //deprecated in API 26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(100);
                }

                String tag = v.getTag().toString();
                ButtonActionRegistry.getInstance().registerDefaults();

                ButtonAction action1 = ButtonActionRegistry.getInstance().getAction(tag);
                action1.performAction(context);

                break;

            case DragEvent.ACTION_DRAG_ENDED:
                gradiant.setVisibility(View.INVISIBLE);

                // The local state is the third argument given to startDrag, which
                // ButtonTouchListener sets to the main button.
                View view = (View) event.getLocalState();
                // Posted so the visibility changes run after this drag event is handled; index 0
                // is the main button, so the loop starts at 1.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        for (int i = 1; i < PreferenceStore.getInstance().getNumOfButtons(); i++) {
                            //set all sub buttons to invisible
                            buttons[i].setVisibility(View.INVISIBLE);
                        }
                    }
                });
                for (int i = 1; i < PreferenceStore.getInstance().getNumOfButtons(); i++) {
                    ButtonAnimator.getInstance().collapse(buttons[i], buttons[0]);
                }
                break;


            default:
                break;
        }
        // Returning true, in particular for ACTION_DRAG_STARTED, keeps this view receiving the
        // drop and end events.
        return true;
    }
}
