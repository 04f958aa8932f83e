/*
 * Edits one time of day with two NumberPickers, hours 0 to 23 and minutes 0 to 59, and reads and
 * writes it as "HH:mm" text. The holder passed at construction owns the row. The remove button
 * only calls the holder's removeTimeSelector with this view, and the holder decides what happens
 * next.
 */
package com.drarotro.views.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.drarotro.R;

/**
 * One "HH:mm" time row of the settings (download or push times): an hour and a minute picker and
 * a remove button that asks its holder to drop the row.
 */
public class TimeSelector extends LinearLayout {

    public interface TimeSelectorsHolder {
        void removeTimeSelector(TimeSelector timeSelector);
    }

    Context context;
    TimeSelectorsHolder timeSelectorsHolder;

    NumberPicker timeSelectorHours;
    NumberPicker timeSelectorMinutes;
    ImageButton timeSelectorRemove;

    public TimeSelector(Context context, TimeSelectorsHolder timeSelectorsHolder) {
        super(context);
        this.context = context;
        this.timeSelectorsHolder = timeSelectorsHolder;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_selector, this, true);

        timeSelectorHours = (NumberPicker) findViewById(R.id.timeSelectorHours);
        timeSelectorMinutes = (NumberPicker) findViewById(R.id.timeSelectorMinutes);
        timeSelectorRemove = (ImageButton) findViewById(R.id.timeSelectorRemove);

        // The ranges match the checks in initControls, so any value that passes there fits its
        // picker.
        timeSelectorHours.setMinValue(0);
        timeSelectorHours.setMaxValue(23);
        timeSelectorMinutes.setMinValue(0);
        timeSelectorMinutes.setMaxValue(59);

        timeSelectorRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // TimeSelector.this is needed because a plain this here would be the click
                // listener.
                timeSelectorsHolder.removeTimeSelector(TimeSelector.this);
            }
        });
    }

    /**
     * Sets the pickers from "HH:mm"; throws IllegalArgumentException for any other text.
     */
    public void initControls(String time) {
        // For example, "7:5" splits into "7" and "5" and sets 7 and 5, while "7:05:00" splits into
        // three parts and throws.
        String[] parts = time.split(":");
        if (parts.length != 2) {
            throw new IllegalArgumentException("not a HH:mm time: " + time);
        }
        // A part that is not a number throws NumberFormatException, which is itself an
        // IllegalArgumentException, so callers can catch one type for every bad input.
        int hours = Integer.parseInt(parts[0].trim());
        int minutes = Integer.parseInt(parts[1].trim());
        // Out-of-range text such as "24:00" is rejected before either picker changes, so a failed
        // call leaves the shown time as it was.
        if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
            throw new IllegalArgumentException("not a HH:mm time: " + time);
        }
        timeSelectorHours.setValue(hours);
        timeSelectorMinutes.setValue(minutes);
    }

    /** the picked time as "HH:mm" */
    public String getTime() {
        // Pads both values to two digits; for example, hour 7 and minute 5 give "07:05", which
        // initControls reads back unchanged.
        return String.format("%02d:%02d", timeSelectorHours.getValue(), timeSelectorMinutes.getValue());
    }
}
