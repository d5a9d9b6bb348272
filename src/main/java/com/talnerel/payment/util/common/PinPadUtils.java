package com.talnerel.payment.util.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The PIN pad for readers without a keypad: laid over the bottom of the screen, it collects up to
 * six digits and shows them as dots. Confirming hands the digits to the callback; the pad closes.
 */
public class PinPadUtils {
    private static final int MAX_DIGITS = 6;
    private static View padView;

    public static void showPinPad(Context context, View anchor, int x, int y, PinPadCallback callback) {
        dismissPinPad();
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        ViewGroup content = activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;
        StringBuilder digits = new StringBuilder();

        LinearLayout pad = new LinearLayout(activity);
        pad.setOrientation(LinearLayout.VERTICAL);
        pad.setBackgroundColor(Color.WHITE);
        pad.setClickable(true);
        int pv = (int) (12 * density);
        pad.setPadding(pv, pv, pv, pv);

        TextView title = new TextView(activity);
        title.setText("请输入银行卡密码");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        pad.addView(title);

        TextView dots = new TextView(activity);
        dots.setGravity(Gravity.CENTER);
        dots.setTextSize(24);
        dots.setMinHeight((int) (40 * density));
        pad.addView(dots);

        GridLayout keys = new GridLayout(activity);
        keys.setColumnCount(3);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除"};
        for (String label : labels) {
            Button key = new Button(activity);
            key.setText(label);
            key.setOnClickListener(v -> {
                if ("取消".equals(label)) {
                    dismissPinPad();
                    callback.onCancel();
                    return;
                }
                if ("删除".equals(label)) {
                    if (digits.length() > 0) {
                        digits.deleteCharAt(digits.length() - 1);
                    }
                } else if (digits.length() < MAX_DIGITS) {
                    digits.append(label);
                }
                dots.setText(mask(digits.length()));
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = 0;
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            keys.addView(key, lp);
        }
        pad.addView(keys, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            String pin = digits.toString();
            dismissPinPad();
            callback.onPinEntered(pin);
        });
        pad.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(pad, params);
        padView = pad;
    }

    public static boolean isShowing() {
        return padView != null && padView.getParent() != null;
    }

    public static void dismissPinPad() {
        View v = padView;
        padView = null;
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    private static String mask(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append('●');
        }
        return sb.toString();
    }
}
