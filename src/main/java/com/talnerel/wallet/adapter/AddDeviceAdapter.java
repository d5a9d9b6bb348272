/*
 * Lists scanned Bluetooth readers by name, each row with a bind button. The adapter reads the
 * screen's own list directly, so changes the screen makes, and clear, show once the list is
 * redrawn. A bind tap posts a message to the screen's handler, with BIND_DEVICE as what and the
 * row's DevInfo as obj, and leaves the binding to the screen.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.AddDeviceActivity;

import java.util.List;

/**
 * The readers a Bluetooth scan found on the bind-device screen, one a row; the row's bind button
 * sends AddDeviceActivity.BIND_DEVICE with its DevInfo to the screen's handler.
 */
public class AddDeviceAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private final List<DevInfo> deviceList;

    public AddDeviceAdapter(Context context, Handler handler, List<DevInfo> deviceList) {
        this.context = context;
        this.handler = handler;
        this.deviceList = deviceList;
    }

    /** Empties the list the screen passed in (the screen's own list). */
    public void clear() {
        // A null list stays null, and getCount then reports 0.
        if (deviceList != null) {
            deviceList.clear();
        }
    }

    @Override
    public int getCount() {
        return deviceList == null ? 0 : deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old views; the name, the button text and the listener are all set
        // again below, so a recycled row shows its new device.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
        }
        final DevInfo devInfo = deviceList.get(position);
        // The status icon is hidden because the status text acts as the bind button.
        convertView.findViewById(R.id.connect_status_logo).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(devInfo.getName());
        TextView bind = (TextView) convertView.findViewById(R.id.connect_status_text);
        bind.setText(context.getString(R.string.bind));
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // devInfo is captured on each bind, so the message carries the device the row
                // shows now.
                Message msg = handler.obtainMessage(AddDeviceActivity.BIND_DEVICE, devInfo);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
