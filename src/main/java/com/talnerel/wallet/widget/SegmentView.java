/*
 * Two-segment toggle built from two equal-width TextViews in a LinearLayout, which is horizontal
 * by default. The selection lives in each TextView's selected flag, which the shared
 * ColorStateList reads to pick text colours. Clicking the unselected segment swaps the flags and
 * reports index 0 or 1 to the listener. Clicking the selected segment does nothing. setSelect
 * changes the selection without notifying the listener.
 */
package com.talnerel.wallet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;

/**
 * 仿苹果切换按钮
 */
public class SegmentView extends LinearLayout {


    private TextView leftView;
    private TextView rightView;
    private OnSegmentViewClickListener clickListener;

    public SegmentView(Context context) {
        super(context);
        init();
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @SuppressLint("ResourceType")
    private void init() {
        leftView = new TextView(getContext());
        rightView = new TextView(getContext());
        // Width 0 with weight 1 on both children splits the row into equal halves.
        LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        leftView.setLayoutParams(leftLayoutParams);
        rightView.setLayoutParams(rightLayoutParams);

        leftView.setText("消息1");
        rightView.setText("消息2");

        ColorStateList colorStateList;
        // getColorStateList(int, Theme) exists from API 23; older releases use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 23) {

            // The colour list lives in a drawable resource, which is why ResourceType lint is
            // suppressed on init.
            colorStateList = getResources().getColorStateList(R.drawable.account_seg_text, null);
        } else {
            colorStateList = getResources().getColorStateList(R.drawable.account_seg_text);
        }
        leftView.setTextColor(colorStateList);
        rightView.setTextColor(colorStateList);

        leftView.setGravity(Gravity.CENTER);
        rightView.setGravity(Gravity.CENTER);

        // Padding is in raw pixels, while setSegmentTextSize sets the text size in dp.
        leftView.setPadding(10, 6, 10, 6);
        rightView.setPadding(10, 6, 10, 6);

        setSegmentTextSize(16);


        leftView.setBackgroundResource(R.drawable.btn_grey_left);
        rightView.setBackgroundResource(R.drawable.btn_grey_right);
        // The left segment starts selected, and the right one starts unselected by default.
        leftView.setSelected(true);
        removeAllViews();
        addView(leftView);
        addView(rightView);
        invalidate();
        leftView.setOnClickListener(this::onLeftClicked);
        rightView.setOnClickListener(this::onRightClicked);
    }

    private void onLeftClicked(View v) {
        // Clicking the segment that is already selected returns without calling the listener.
        if (leftView.isSelected()) {
            return;
        }
        leftView.setSelected(true);
        rightView.setSelected(false);
        if (clickListener != null) {
            clickListener.onSegmentClick(leftView, 0);
        }
    }

    private void onRightClicked(View v) {
        if (rightView.isSelected()) {
            return;
        }
        rightView.setSelected(true);
        leftView.setSelected(false);
        if (clickListener != null) {
            clickListener.onSegmentClick(rightView, 1);
        }
    }

    private void setSegmentTextSize(int textSize) {
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setSegmentText(CharSequence text, int segmentIndex) {
        // Only index 0 or 1 changes a label; any other index is ignored.
        if (segmentIndex == 0) {
            leftView.setText(text);
        }
        if (segmentIndex == 1) {
            rightView.setText(text);
        }
    }


    public void setOnSegmentViewClickListener(OnSegmentViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnSegmentViewClickListener {
        void onSegmentClick(View view, int segmentIndex);
    }

    public void setSelect(int index) {
        // Any index other than 0 selects the right segment; the listener is not called.
        if (index == 0) {
            leftView.setSelected(true);
            rightView.setSelected(false);
        } else {
            leftView.setSelected(false);
            rightView.setSelected(true);
        }
    }
}
