/*
 * A PopupWindow whose list is built once from the devices passed in. Each row shows one serial,
 * and a tap reports its index, which matches the order of the given list, so the caller maps the
 * position back to its own list.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talnerel.wallet.bean.ActivationDevBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of the merchant's readers (by serial number); a tap reports the reader's position.
 */
public class DeviceSelectDialog extends PopupWindow {

    public interface OnDeviceSelectListener {
        void onDeviceSelected(int position);
    }

    private OnDeviceSelectListener listener;

    public DeviceSelectDialog(Context context, List<ActivationDevBean> devices) {
        super(context);
        // Reads the serials into a new list at construction, so later changes to the devices list
        // are not shown.
        List<String> rows = new ArrayList<>();
        for (ActivationDevBean device : devices) {
            rows.add(device.getPos_sn());
        }
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        // A tap does not close the popup; that is left to the listener.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onDeviceSelected(position);
            }
        });
        setContentView(list);
        // 80% of the screen width: 864 pixels on a 1080-pixel-wide screen.
        setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a touch outside the popup closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setOnDeviceSelectListener under another name.
     */
    public void setOnItemClickListener(OnDeviceSelectListener listener) {
        setOnDeviceSelectListener(listener);
    }
}
