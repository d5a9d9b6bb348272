// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView): wheels
// for the year, month, day, hour, minute and second the type asks for; the date chosen goes to
// the OnTimeSelectListener when the submit button is pressed.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          String title, String submitText, int bgColor) {
        super(context, title, submitText, bgColor);
        this.listener = listener;
        Calendar now = Calendar.getInstance();
        // Years run only from 1900 to 2100 here, with no way to change that; the library's builder
        // can set another date range.
        int[][] ranges = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            // Each wheel is a platform NumberPicker, unlike the library, which draws its own
            // WheelView.
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            wheel.setValue(i == 1 ? now.get(FIELDS[i]) + 1 : now.get(FIELDS[i]));
            wheel.setOnValueChangedListener((p, o, n) -> fitDays());
            wheels[i] = wheel;
            addWheel(wheel, labels[i]);
        }
        fitDays();
    }

    /** Keeps the day wheel within the days of the chosen month. */
    private void fitDays() {
        if (wheels[2] == null) {
            return;
        }
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        if (wheels[0] != null) {
            month.set(Calendar.YEAR, wheels[0].getValue());
        }
        if (wheels[1] != null) {
            month.set(Calendar.MONTH, wheels[1].getValue() - 1);
        }
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View v) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.MILLISECOND, 0);
        if (wheels[2] != null) {
            date.set(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                date.set(FIELDS[i], i == 1 ? wheels[i].getValue() - 1 : wheels[i].getValue());
            }
        }
        if (listener != null) {
            listener.onTimeSelect(date.getTime(), v);
        }
    }
}
