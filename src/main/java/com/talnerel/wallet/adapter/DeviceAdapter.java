/*
 * Holds a list of DevInfo entries with no repeated id and shows each one as a device_list_item row
 * with the device name and a connection-status label. Callers fill the list through addDevize and
 * empty it through clear. Both call notifyDataSetChanged so an attached list redraws. getView
 * inflates a row only when no recycled view is passed in, and it stores the row's child views in a
 * ViewHolder tag so they can be reused.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * Backing list, created empty in the constructor and never replaced, so it is never null.
     */
    private List<DevInfo> deviceInfos;
    private LayoutInflater inflater = null;
    private Context context;

    public DeviceAdapter(Context c) {
        context = c;
        deviceInfos = new ArrayList<DevInfo>();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        deviceInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends deviceInfo unless an entry with an equal non-null id is already held. A null
     * argument is ignored. The scan is linear, so each add costs O(n). Example: with ids A and B
     * held, adding another A leaves the count at 2, while adding C makes it 3. An id of null never
     * matches, so several devices with null ids can all be added.
     */
    public void addDevize(DevInfo deviceInfo) {
        boolean exist = false;
        if (!deviceInfos.isEmpty()) {
            int size = deviceInfos.size();
            for (int i = 0; i < size; i++) {
                DevInfo di = deviceInfos.get(i);
                if (di.getId() != null && deviceInfo != null
                        && di.getId().equals(deviceInfo.getId())) {
                    exist = true;
                }
            }
        }
        if (!exist) {
            if (deviceInfo != null)
                deviceInfos.add(deviceInfo);
        }
        // Notifies even when nothing was added.
        notifyDataSetChanged();
    }

    public DevInfo getDeviceInfo(int position) {
        return deviceInfos.get(position);
    }

    @Override
    public int getCount() {
        return deviceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so an id belongs to a position and not to a device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // The constructor sets the inflater. This fetches it again only if it has been
            // cleared.
            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.device_list_item, null);
            holder.connectStatusLogo = (ImageView) convertView
                    .findViewById(R.id.connect_status_logo);
            holder.name = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.connectStatusText = (TextView) convertView.findViewById(R.id.connect_status_text);
            // Tagging the row with its holder lets the else branch skip the findViewById lookups
            // when the list recycles this row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (deviceInfos != null) {
            // The status logo is hidden on every bind, so a recycled row never shows it.
            holder.connectStatusLogo.setVisibility(View.GONE);
            // Status codes 0, 1 and 2 each set the choose string in color_text.
            if (deviceInfos.get(position).getStatus() == 0) {
                holder.connectStatusText.setText(convertView.getResources().getString(R.string.choose));
                holder.connectStatusText.setTextColor(context.getResources().getColor(R.color.color_text));
            } else if (deviceInfos.get(position).getStatus() == 1) {
                holder.connectStatusText.setText(convertView.getResources().getString(R.string.choose));
                holder.connectStatusText.setTextColor(context.getResources().getColor(R.color.color_text));
            } else if (deviceInfos.get(position).getStatus() == 2) {
                holder.connectStatusText.setText(convertView.getResources().getString(R.string.choose));
                holder.connectStatusText.setTextColor(context.getResources().getColor(R.color.color_text));
            }
            holder.name.setText(deviceInfos.get(position).getName());
        }
        return convertView;
    }

    /**
     * Caches the three child views of one inflated row.
     */
    public class ViewHolder {
        private ImageView connectStatusLogo;
        private TextView name;
        private TextView connectStatusText;
    }
}
