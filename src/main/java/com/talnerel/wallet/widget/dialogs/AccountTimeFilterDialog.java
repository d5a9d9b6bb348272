/*
 * The three preset buttons and the confirm button all end in choose, which closes the dialog and
 * then calls the TimeFilterListener. The listener is set only by TimeFilterBuilder.showDialog,
 * before show. The two date labels hold the range: pickDate writes a picked day into one of them,
 * and onSureClick reads both back as text.
 */
package com.talnerel.wallet.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.wallet.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 账单筛选: today, this week or this month open their list; otherwise a start and an end day
 * (yyyy-MM-dd, both today at first) are picked and confirmed. A start after the end is refused.
 */
public class AccountTimeFilterDialog extends Dialog {

    /**
     * May stay null; choose checks it before running any callback.
     */
    private TimeFilterListener listener;
    private final TextView tvStartDate;
    private final TextView tvEndDate;

    public AccountTimeFilterDialog(Context context) {
        super(context, R.style.AccountBottomDialog);
        setContentView(R.layout.dialog_account_time_filter);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);
        String today = DateUtils2.formatCurrentTime("yyyy-MM-dd");
        tvStartDate.setText(today);
        tvEndDate.setText(today);
        // Each lambda reads listener only when choose runs it, which is after choose's null check.
        findViewById(R.id.rb_today).setOnClickListener(v -> choose(() -> listener.onTodaySelected()));
        findViewById(R.id.rb_week).setOnClickListener(v -> choose(() -> listener.onWeekSelected()));
        findViewById(R.id.rb_month).setOnClickListener(v -> choose(() -> listener.onMonthSelected()));
        tvStartDate.setOnClickListener(v -> pickDate(tvStartDate));
        tvEndDate.setOnClickListener(v -> pickDate(tvEndDate));
        findViewById(R.id.tv_account_filter_cancle).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_account_filter_sure).setOnClickListener(this::onSureClick);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Dismisses first, so every button closes the dialog even with no listener; the action runs
     * only when a listener is present.
     */
    private void choose(Runnable action) {
        dismiss();
        if (listener != null) {
            action.run();
        }
    }

    private void pickDate(TextView target) {
        // The picker asks for year, month and day only (the six flags are year, month, day, hour,
        // minute, second). It writes the picked date into the tapped label, and its title follows
        // which label was tapped.
        new TimePickerBuilder(getContext(), (date, v) -> target.setText(format(date)))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText(target == tvStartDate ? "开始日期" : "结束日期")
                .build()
                .show();
    }

    private static String format(Date date) {
        // A new formatter is built on each call, with the same pattern as the initial text, so
        // both labels stay comparable as strings in onSureClick.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    private void onSureClick(View v) {
        String start = tvStartDate.getText().toString();
        String end = tvEndDate.getText().toString();
        // Both are yyyy-MM-dd, so the text order is the date order.
        if (start.compareTo(end) > 0) {
            // Equal days compare as zero and pass, so a one-day range is accepted; only a start
            // strictly after the end is refused, and the dialog stays open.
            MessageUtils.showToast(getContext(), "开始日期不能晚于结束日期");
            return;
        }
        // The strings reach the listener exactly as shown, in yyyy-MM-dd form.
        choose(() -> listener.onRangeConfirmed(start, end));
    }

    public interface TimeFilterListener {
        void onMonthSelected();

        void onTodaySelected();

        void onWeekSelected();

        void onRangeConfirmed(String startTime, String endTime);
    }

    /**
     * The only place that sets the dialog's listener; a dialog made with the public constructor
     * has none, and its buttons just close it.
     */
    public static class TimeFilterBuilder {
        private final Context context;
        private TimeFilterListener listener;

        public TimeFilterBuilder(Context context) {
            this.context = context;
        }

        public TimeFilterBuilder setListener(TimeFilterListener listener) {
            this.listener = listener;
            return this;
        }

        public AccountTimeFilterDialog showDialog() {
            AccountTimeFilterDialog dialog = new AccountTimeFilterDialog(context);
            // Each showDialog call builds a fresh dialog whose two dates start at today, and gives
            // it the listener before it is shown.
            dialog.listener = listener;
            dialog.show();
            return dialog;
        }
    }
}
