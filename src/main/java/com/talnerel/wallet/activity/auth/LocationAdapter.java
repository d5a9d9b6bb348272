/*
 * Shows a list of points of interest in a RecyclerView, one row per PoiItem with its name and
 * address. A click on a row passes its position and item to a PoiClickListener, which must be set
 * with setItemClickListener before rows are bound, because rows bound earlier get no click
 * handler.
 */
package com.talnerel.wallet.activity.auth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.location.PoiItem;
import com.talnerel.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.PoiViewHolder> {
    private List<PoiItem> poiItems = new ArrayList<>();
    private Context context;
    private PoiClickListener itemClickListener;
    private boolean hasFooter;

    /**
     * Keeps the caller's list as given, so later changes to it show up after a notify call.
     */
    public LocationAdapter(Context context, List<PoiItem> poiItems) {
        this.poiItems = poiItems;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, final int position) {
        PoiItem poiItem = poiItems.get(position);
        holder.poiNameText.setText(poiItem.getPoiName());
        holder.poiAddressText.setText(poiItem.getPoiAddress());
        final PoiItem clickItem = poiItems.get(position);
        // Rows bound while no listener is set keep no click handler until they are rebound.
        if(itemClickListener != null){
            holder.rootView.setOnClickListener(v -> notifyItemClick(position,clickItem, v));
        }
    }

    /**
     * The view argument is passed in but not forwarded to the listener.
     */
    private void notifyItemClick(int position, PoiItem clickItem, View view) {
        itemClickListener.onItemClick(position,clickItem);
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.poi_item,parent,
                false);
        return new PoiViewHolder(convertView);
    }

    public void setItemClickListener(PoiClickListener listener){
        this.itemClickListener = listener;
    }

    class PoiViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView poiNameText,poiAddressText;
        public PoiViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            poiNameText = (TextView) itemView.findViewById(R.id.poi_name_text);
            poiAddressText = (TextView) itemView.findViewById(R.id.poi_address_text);
            CheckBox poiCheckBox = (CheckBox) itemView.findViewById(R.id.poi_checkbox);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, and hasFooter adds one extra position past the last
        // item.
        return (poiItems == null ? 0 : poiItems.size())+(hasFooter ? 1 : 0);
    }

    public interface PoiClickListener{
        void onItemClick(int position, PoiItem clickPoiItem);
    }
}
