/*
 * A frame layout that inflates the clock layout into itself and fills its text view with today's
 * date, written as full weekday name, two-digit day and full month name in US English. Each
 * constructor first stores the inflater and then runs the same inflate-and-format step.
 */
package com.midevex.cricketlock.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midevex.cricketlock.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets its text once, at construction. Nothing refreshes it afterwards.
 */
public class Clock extends FrameLayout {
    /**
     * Set in every constructor before updateDate runs, because updateDate inflates through it.
     */
    private final LayoutInflater inflater;

    public Clock(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        updateDate();
    }

    public Clock(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        updateDate();
    }

    public Clock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        updateDate();
    }

    private void updateDate() {
        // Locale.US fixes the day and month names in English, whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM", Locale.US);
        // With attachToRoot true, inflate returns this layout itself, so the lookup below searches
        // the newly added children.
        View view = inflater.inflate(R.layout.clock, this, true);
        TextView text = (TextView) view.findViewById(R.id.textView);
        text.setText(format.format(new Date()));
    }
}
