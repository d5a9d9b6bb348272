/*
 * Lists device names as single-text rows and reports the tapped row's adapter position to an
 * optional OnDeviceClickListener. Each DeviceViewHolder keeps a reference to its adapter and reads
 * the listener field only when tapped. A listener set or replaced after the rows exist therefore
 * still receives taps.
 */
package com.talnerel.wallet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.wallet.R;

import java.util.List;

public class NewChooseDevAdapter extends RecyclerView.Adapter<NewChooseDevAdapter.DeviceViewHolder> {

    /**
     * Only the reference is final; the caller can change the list's contents but must notify the
     * adapter afterwards.
     */
    private final List<String> devices;
    private OnDeviceClickListener listener;

    public NewChooseDevAdapter(List<String> devices) {
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        String device = devices.get(position);
        holder.nameText.setText(device);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_dev_choose_layout, parent, false);
        // Passes the adapter itself so that the holder reads the current listener at click time.
        return new DeviceViewHolder(view, this);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        final TextView nameText;
        final NewChooseDevAdapter adapter;

        public DeviceViewHolder(View itemView, NewChooseDevAdapter adapter) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_dev_name);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, the tap is ignored.
            if (adapter.listener == null) {
                return;
            }
            // Uses the position at tap time, which can differ from the bound position after items
            // move.
            adapter.listener.onDeviceClick(getAdapterPosition());
        }
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(int position);
    }
}
