/*
 * A compound view that inflates a layout holding three NumberPickers for hours, minutes and
 * seconds, and converts between a millisecond duration and their values. setTime splits the
 * duration with TimeFormatter.getTimeValues and pushes each part into its picker, while getTime
 * reads the pickers back and joins them with TimeFormatter.getTimeMilliSec. Both depend on init,
 * run from the constructor, having found and configured the pickers.
 */
package com.lantaria.yourturntimer.controller.screens.editor.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.model.TimeFormatter;

import java.lang.reflect.Field;

public class TimePickerView extends FrameLayout {

    private static final boolean HOURS_TWO_DIGITS = false;

    /**
     * Upper bound of the hours picker, also used to cap incoming hours in setTime.
     */
    private static final int MAX_HOURS = 99;

    private NumberPicker mHoursPicker;
    private NumberPicker mMinutesPicker;
    private NumberPicker mSecondsPicker;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_time_picker, this);

        mHoursPicker = findViewById(R.id.time_picker_hours_numberPicker);
        mMinutesPicker = findViewById(R.id.time_picker_minutes_numberPicker);
        mSecondsPicker = findViewById(R.id.time_picker_seconds_numberPicker);

        constructPicker(mHoursPicker, 0, MAX_HOURS, HOURS_TWO_DIGITS);
        // Without wrapping, scrolling up from 99 stops there instead of jumping back to 0; minutes
        // and seconds keep NumberPicker's default wrapping.
        mHoursPicker.setWrapSelectorWheel(false);
        constructPicker(mMinutesPicker, 0, 59, true);
        constructPicker(mSecondsPicker, 0, 59, true);
    }

    public void setTime(long timeMillis) {
        // Index 0 is read as hours, 1 as minutes and 2 as seconds.
        long[] timeValues = TimeFormatter.getTimeValues(timeMillis);
        int hours = (int) timeValues[0];
        // A duration longer than the picker allows is capped, e.g. 150 hours shows as 99, so
        // getTime then returns a shorter duration than was set.
        hours = hours > MAX_HOURS ? MAX_HOURS : hours;
        setPickedNumber(mHoursPicker, hours);
        int minutes = (int) timeValues[1];
        setPickedNumber(mMinutesPicker, minutes);
        int seconds = (int) timeValues[2];
        setPickedNumber(mSecondsPicker, seconds);
    }

    public long getTime() {
        int hours = getPickedNumber(mHoursPicker);
        int minutes = getPickedNumber(mMinutesPicker);
        int seconds = getPickedNumber(mSecondsPicker);

        return TimeFormatter.getTimeMilliSec(hours, minutes, seconds);
    }

    private void constructPicker(NumberPicker numberPicker, int first, int last, final boolean twoDigits) {
        // An empty range leaves the picker untouched; the ranges passed in init never trigger
        // this.
        if (last < first) return;
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // With twoDigits, 7 shows as "07". Hours show as "7" because HOURS_TWO_DIGITS
                // is false.
                return twoDigits ? String.format("%02d", i) : Integer.toString(i);
            }
        };
        numberPicker.setFormatter(formatter);
        numberPicker.setMinValue(first);
        numberPicker.setMaxValue(last);

        // Blocking descendants keeps the picker's inner text field from taking focus, so values
        // change by scrolling rather than typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        setDividerColor(numberPicker);
    }

    // The divider drawable is private in NumberPicker, so it is replaced via reflection.
    private void setDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // If no field has this name, the loop ends without change and the default divider
            // stays.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(ContextCompat.getColor(getContext(), R.color.number_picker_divider)));
                } catch (IllegalArgumentException e) {
                    // Each failure is only logged, so the picker keeps its default divider.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                // Only the first matching field is replaced.
                break;
            }
        }
    }

    private int getPickedNumber(NumberPicker numberPicker) {
        return numberPicker.getValue();
    }

    private void setPickedNumber(NumberPicker picker, int value) {
        picker.setValue(value);
    }

}
