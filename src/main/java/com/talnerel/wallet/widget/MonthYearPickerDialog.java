package com.talnerel.wallet.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker that shows only the month and the year (for a card's expiry date); the day
 * given is kept and passed back unchanged.
 */
public class MonthYearPickerDialog extends DatePickerDialog {

    public MonthYearPickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, dayOfMonth);
        DatePicker picker = getDatePicker();
        picker.setCalendarViewShown(false);
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = dayId != 0 ? picker.findViewById(dayId) : null;
        if (day != null) {
            day.setVisibility(View.GONE);
        }
        setTitle(year + "年" + (month + 1) + "月");
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        setTitle(year + "年" + (month + 1) + "月");
    }
}
