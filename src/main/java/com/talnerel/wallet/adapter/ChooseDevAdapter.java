/*
 * Shows reader names in a RecyclerView and reports taps by position. setItemListeners stores the
 * two listeners, and they are read only at tap time, so setting them after rows are bound still
 * takes effect. Each holder installs its click handlers once, when it is created, not on every
 * bind.
 */
package com.talnerel.wallet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.talnerel.wallet.R;

import java.util.List;

/**
 * The names of the readers found, one a row; a tap and a long tap report the row's position.
 * Built on the support-library RecyclerView because MaterialDialog (material-dialogs 0.9.x, not
 * jetified here) takes a support RecyclerView.Adapter.
 */
public class ChooseDevAdapter extends RecyclerView.Adapter<ChooseDevAdapter.DevViewHolder> {

    private final List<String> names;
    private PositionSelectListener clickListener;
    private PositionSelectListener longClickListener;

    public ChooseDevAdapter(List<String> names) {
        this.names = names;
    }

    public void setItemListeners(PositionSelectListener clickListener, PositionSelectListener longClickListener) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public DevViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_dev_choose_layout, parent, false);
        return new DevViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DevViewHolder holder, int position) {
        // Only the text changes on bind; the click handlers were set when the holder was made and
        // read the position at tap time.
        holder.name.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    class DevViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        DevViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_dev_name);
            itemView.setOnClickListener(v -> {
                // NO_POSITION means the row is being removed or is not laid out yet, so the tap is
                // dropped.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onPositionSelected(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (longClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    longClickListener.onPositionSelected(getAdapterPosition());
                }
                // Returning true consumes the long press, so the plain click does not fire as
                // well.
                return true;
            });
        }
    }
}
