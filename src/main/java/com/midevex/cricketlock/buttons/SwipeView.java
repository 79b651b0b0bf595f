/*
 * Slide-to-unlock control: a rounded track with a centered label and a lock icon pinned at the
 * left edge that the user drags to the right. One touch listener on the whole view moves the icon
 * with the finger and fades the label as it goes. On release, the icon snaps back to x 0 unless
 * its right edge is past 85% of the view width, in which case it stretches to fill the track and
 * the hosting Activity is finished. The unlocked flag and savedWidth link release handling to the
 * animations: a release while unlocked calls slideBack, which restores the width saved before the
 * stretch. The Context must be an Activity, since it is cast and finished.
 */
package com.midevex.cricketlock.buttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevex.cricketlock.R;

public class SwipeView extends RelativeLayout {
    private Context context;
    private Drawable lockedIcon;
    private Drawable unlockedIcon;

    private TextView label;

    private ImageView lockIcon;

    /**
     * Icon x recorded on the first move event while the field is still 0; zero is the only value
     * treated as unset.
     */
    private float dragStartX;

    /**
     * Set only when the slide-out animation ends; picks between slideBack and the threshold test
     * on release.
     */
    private boolean unlocked;
    /**
     * Icon width saved on each release while locked, so slideBack can shrink the stretched icon
     * back to it.
     */
    private int savedWidth;


    public SwipeView(Context context) {
        super(context);
        // init uses only the context; the null attributes and -1 style and flags are not read.
        init(context, null, -1, -1);
    }

    private void slideOutAndFinish() {
        // Moves the icon to the left edge while widthAnimator grows it to the full view width, so
        // it ends up covering the track.
        final ValueAnimator positionAnimator = ValueAnimator.ofFloat(lockIcon.getX(), 0.0f);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) positionAnimator.getAnimatedValue();
                lockIcon.setX(value);
            }
        });

        final ValueAnimator widthAnimator = ValueAnimator.ofInt(lockIcon.getWidth(), getWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams params = lockIcon.getLayoutParams();
                params.width = (int) widthAnimator.getAnimatedValue();
                lockIcon.setLayoutParams(params);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // Fires once both animations have ended; only then does the icon switch to the open lock
        // and the Activity finish.
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                unlocked = true;
                lockIcon.setImageDrawable(unlockedIcon);
                ((Activity) context).finish();
            }
        });
        // No duration is set, so the platform default of 300ms applies to both animators.
        set.playTogether(positionAnimator, widthAnimator);
        set.start();
    }


    private void init(Context context, AttributeSet attrs, int defStyle, int flags) {
        this.context = context;

        RelativeLayout mainLayout = new RelativeLayout(context);
        // Track spans the full width; its height wraps the padded label.
        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mainLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_rounded));
        addView(mainLayout, mainLayoutParams);


        label = new TextView(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        label.setText("SWIPE TO UNLOCK");
        label.setTextColor(Color.WHITE);
        // Padding values are raw pixels, not dp, so the track height varies with screen density.
        label.setPadding(35, 35, 35, 35);
        label.setClickable(false);
        mainLayout.addView(label, labelParams);

        lockIcon = new ImageView(context);
        // Both drawables are loaded once here; the animation end listeners swap between them.
        lockedIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_lock_outline_black_24dp);
        unlockedIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_lock_open_black_24dp);

        lockIcon.setImageDrawable(lockedIcon);
        lockIcon.setPadding(40, 40, 40, 40);

        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon is added to this view, not to mainLayout, so it draws over the track and its x
        // shares the coordinate space of event.getX() in the listener.
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        lockIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_button));
        lockIcon.setImageDrawable(lockedIcon);
        addView(lockIcon, imageParams);

        this.setOnTouchListener(getButtonTouchListener());
    }

    private void slideBack() {
        // Only the width returns to savedWidth here; the x position is not animated.
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(lockIcon.getWidth(), savedWidth);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams params = lockIcon.getLayoutParams();
                params.width = (int) widthAnimator.getAnimatedValue();
                lockIcon.setLayoutParams(params);
            }
        });
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                unlocked = false;
                lockIcon.setImageDrawable(lockedIcon);
            }
        });
        // With a single value the animator runs from the label's current alpha up to fully opaque.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(label, "alpha", 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimator, widthAnimator);
        set.start();
    }

    private void snapBack() {
        // Returns the icon to the left edge over 200ms with easing; the width is left unchanged.
        final ValueAnimator positionAnimator = ValueAnimator.ofFloat(lockIcon.getX(), 0.0f);
        positionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) positionAnimator.getAnimatedValue();
                lockIcon.setX(value);
            }
        });
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(label, "alpha", 1.0f);
        positionAnimator.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimator, positionAnimator);
        set.start();
    }

    private OnTouchListener getButtonTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Actions other than down, up and move, such as cancel, fall to the default branch
                // and return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the touch request for parent scroll on touch of child view
                        requestDisallowInterceptTouchEvent(true);
                        // need to disable vertical scrolling and return true to capture the
                        // action_move events.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Disallow the touch request for parent scroll on touch of child view
                        requestDisallowInterceptTouchEvent(true);
                        if (unlocked) {
                            slideBack();
                        } else {
                            savedWidth = lockIcon.getWidth();
                            // Example: view 600px, icon 120px; the release unlocks when icon x
                            // exceeds 390, since x plus 120 must pass 510.
                            if (lockIcon.getX() + lockIcon.getWidth() > getWidth() * 0.85) {
                                slideOutAndFinish();
                            } else {
                                snapBack();
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Disallow the touch request for parent scroll on touch of child view
                        requestDisallowInterceptTouchEvent(true);

                        if (dragStartX == 0) {
                            dragStartX = lockIcon.getX();
                        }

                        // Centers the icon under the finger when the finger is more than half an
                        // icon past the drag start and the centered icon still fits; the nested
                        // check ignores a finger more than 250px ahead of the icon's left edge,
                        // e.g. icon at 0 and finger at 300 leaves it still, so a tap far to the
                        // right cannot make it jump.
                        if (event.getX() > dragStartX + lockIcon.getWidth() / 2 && event.getX() + lockIcon.getWidth() / 2 < getWidth()) {
                            if (lockIcon.getX() + 250 < event.getX()) {
                                return true;
                            }
                            lockIcon.setX(event.getX() - lockIcon.getWidth() / 2);
                            // Example: view 600px, icon 120px at x 240 gives right edge 360, 360
                            // times 1.3 over 600 is 0.78, so alpha is 0.22.
                            label.setAlpha(1.0f - (lockIcon.getX() + lockIcon.getWidth()) * 1.3f / getWidth());
                        }
                        // When the finger is near the right end, where a centered icon would
                        // overflow, the icon is placed flush right at width minus icon width,
                        // under the same 250px guard.
                        if (event.getX() + lockIcon.getWidth() / 2 > getWidth() && lockIcon.getX() + lockIcon.getWidth() / 2 < getWidth()) {
                            if (lockIcon.getX() + 250 < event.getX()) {
                                return true;
                            }

                            lockIcon.setX(getWidth() - lockIcon.getWidth());
                        }
                        // A finger within half an icon of the left edge pins the icon back to 0.
                        if (event.getX() < lockIcon.getWidth() / 2 && lockIcon.getX() > 0) {
                            lockIcon.setX(0);
                        }
                        // Returning true keeps the following move and up events coming to this
                        // listener.
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
