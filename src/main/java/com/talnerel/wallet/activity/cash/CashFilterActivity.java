/*
 * Lets the user pick a date range and a withdrawal status, then returns them to the caller.
 * initViews seeds the two date texts and the radio group from the launching intent, falling back
 * to the last three months and "all". Tapping a date row opens the one shared picker aimed at that
 * row's text. confirm reads both texts back, refuses a reversed range and sends the three values
 * as the result. statusButton and selectedStatus map the status string to the radio button and
 * back, and they must stay in step.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.TimePickerWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Unit;

/**
 * Filter of the withdrawal records: a date range and a status. Returns RESULT_OK with
 * "startTime" and "endTime" (yyyy-MM-dd) and "selectStatus" (WAIT, PROCESSING, SUCCESS, FAIL, or
 * "" for all), the keys MergeOrderRecordActivity and BalanceWithDrawRecordActivity read. Without
 * extras the range is the last three months up to today.
 */
public class CashFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The date texts are the only copy of the chosen range; confirm reads it back from them rather
     * than from any field.
     */
    private TextView startText;
    private TextView endText;
    private RadioGroup statusGroup;
    /**
     * One picker serves both dates; pickDate repoints its callback before each show.
     */
    private TimePickerWrapper datePicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_cash_filter);
        initViews();
    }

    private void initViews() {
        ImageView backButton = findViewById(R.id.iv_func);
        backButton.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.cash_filter_title);
        startText = findViewById(R.id.tv_start_time);
        endText = findViewById(R.id.tv_end_time);
        statusGroup = findViewById(R.id.rg_cash_status);

        // Locale.ROOT keeps the digits ASCII and zero-padded, which the text comparison in confirm
        // depends on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar calendar = Calendar.getInstance();
        String end = format.format(calendar.getTime());
        // Calendar.add clamps the day when the target month is shorter, so the 31st moved back
        // three months into a 30-day month becomes the 30th.
        calendar.add(Calendar.MONTH, -3);
        String start = format.format(calendar.getTime());
        String status = "";
        Intent intent = getIntent();
        if (intent != null) {
            // An empty or missing date extra keeps the default, unlike the status below.
            if (!TextUtils.isEmpty(intent.getStringExtra("startTime"))) {
                start = intent.getStringExtra("startTime");
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("endTime"))) {
                end = intent.getStringExtra("endTime");
            }
            // Only null is skipped here: an empty status is kept and selects "all", the same as
            // the default.
            if (intent.getStringExtra("selectStatus") != null) {
                status = intent.getStringExtra("selectStatus");
            }
        }
        startText.setText(start);
        endText.setText(end);
        statusGroup.check(statusButton(status));

        datePicker = new TimePickerWrapper(this);
        findViewById(R.id.layout_start_time).setOnClickListener(this);
        findViewById(R.id.layout_end_time).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * Any value other than the four statuses, empty included, checks the all button, so "SETTLED"
     * shows as all.
     */
    private static int statusButton(String status) {
        if ("WAIT".equals(status)) {
            return R.id.rb_status_wait;
        } else if ("PROCESSING".equals(status)) {
            return R.id.rb_status_processing;
        } else if ("SUCCESS".equals(status)) {
            return R.id.rb_status_success;
        } else if ("FAIL".equals(status)) {
            return R.id.rb_status_fail;
        }
        return R.id.rb_status_all;
    }

    /**
     * Reverses statusButton; a checked id outside the four, or no check at all (-1), yields ""
     * meaning all.
     */
    private String selectedStatus() {
        int id = statusGroup.getCheckedRadioButtonId();
        if (id == R.id.rb_status_wait) {
            return "WAIT";
        } else if (id == R.id.rb_status_processing) {
            return "PROCESSING";
        } else if (id == R.id.rb_status_success) {
            return "SUCCESS";
        } else if (id == R.id.rb_status_fail) {
            return "FAIL";
        }
        return "";
    }

    private void pickDate(TextView target) {
        // The callback is replaced on every call, so the row tapped last receives the picked date.
        // It returns Unit because the listener is a Kotlin function type.
        datePicker.setOnTimeSelect(date -> {
            target.setText(date);
            return Unit.INSTANCE;
        });
        datePicker.show();
    }

    /**
     * Dates are yyyy-MM-dd, so comparing the texts compares the days; a start after the end is
     * refused.
     */
    private void confirm() {
        String start = startText.getText().toString();
        String end = endText.getText().toString();
        // Equal dates compare as 0 and pass, so a single-day range is allowed.
        if (start.compareTo(end) > 0) {
            MessageUtils.showToast(this, getString(R.string.cash_filter_date_error));
            return;
        }
        Intent data = new Intent();
        data.putExtra("startTime", start);
        data.putExtra("endTime", end);
        data.putExtra("selectStatus", selectedStatus());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_start_time) {
            pickDate(startText);
        } else if (id == R.id.layout_end_time) {
            pickDate(endText);
        } else if (id == R.id.btn_confirm) {
            confirm();
        }
    }
}
