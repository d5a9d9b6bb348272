/*
 * Shows a list of BindPos terminals as rows with a serial number, a terminal type and an
 * availability label coloured by status. Storage and counts come from ArrayAdapter. Each row is
 * inflated from the layout id given to the constructor, and its child views are cached in a
 * ViewHolder tag.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.BindPos;

import java.util.List;

/**
 * 设备管理
 */
@SuppressWarnings("ALL")
public class DeviceManagementAdapter extends ArrayAdapter<BindPos> {

    /**
     * Layout inflated for each new row. It must contain device_sn, terminal_type and
     * terminal_status.
     */
    private int resourceId;
    private Context context;

    /**
     * 构造方法
     */
    public DeviceManagementAdapter(Context context, int textViewResourceId,
                                   List<BindPos> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BindPos deviceInfoBean = getItem(position); // 获取当前item实例
        View view = null;
        ViewHolder viewHolder = null;
        // A new row is inflated only when the list has no view to recycle.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_device_sn = (TextView) view.findViewById(R.id.device_sn);
            viewHolder.tv_terminal_type = (TextView) view.findViewById(R.id.terminal_type);
            viewHolder.terminal_status = (TextView) view.findViewById(R.id.terminal_status);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_device_sn.setText(deviceInfoBean.getPosSn());
        viewHolder.tv_terminal_type.setText(deviceInfoBean.getTypeNo());
        // Status TRANS shows device_available in blue, and RREEZE shows device_unavailable in
        // red1. Any other status sets neither text nor colour on the label.
        if ("TRANS".equals(deviceInfoBean.getStatus())) {
            viewHolder.terminal_status.setText(R.string.device_available);
            viewHolder.terminal_status.setTextColor(ContextCompat.getColor(context,R.color.blue));
        } else if ("RREEZE".equals(deviceInfoBean.getStatus())) {
            viewHolder.terminal_status.setText(R.string.device_unavailable);
            viewHolder.terminal_status.setTextColor(ContextCompat.getColor(context,R.color.red1));
        }
        return view;
    }

    /**
     * Holds the three label views of one row so a recycled row skips the lookups.
     */
    class ViewHolder {
        TextView tv_device_sn;
        TextView tv_terminal_type;
        TextView terminal_status;
    }

}
