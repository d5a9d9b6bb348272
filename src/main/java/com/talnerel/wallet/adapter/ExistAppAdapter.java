/*
 * Shows a list of AppBean entries as icon-and-title cells in a RecyclerView and reports taps by
 * position to the OnItemClickListener given to setOnItemClickListener. onCreateViewHolder inflates
 * a home_app_item cell for each holder, and onBindViewHolder fills it from apps at the given
 * index. The list is held by reference, so its current size decides how many cells getItemCount
 * reports.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.AppBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.imageload.ImageLoader;

import java.util.List;

public class ExistAppAdapter extends RecyclerView.Adapter<ExistAppAdapter.FunListViewHolder> {

    private Context context;
    private List<AppBean> apps;
    private OnItemClickListener clickListener;

    /**
     * Passes on the index captured when the cell was bound, not the holder's current adapter
     * position; the view argument is not used.
     */
    private void onItemClicked(int i, View view) {
        clickListener.onItemClick(i);
    }

    @Override
    public void onBindViewHolder(FunListViewHolder funListViewHolder, int i) {
        final AppBean appBean = apps.get(i);
        if (appBean != null) {
            funListViewHolder.titleText.setText(appBean.getTitle());
            // An entry with page_type "20" shows the bundled icon_more_app image instead of
            // loading its image_path URL.
            if ("20".equals(appBean.getPage_type())) {
                ImageLoader.loadResource(context, R.mipmap.icon_more_app, funListViewHolder.iconView);
            } else {
                ImageLoader.loadUrl(context, appBean.getImage_path(), funListViewHolder.iconView);
            }
        }
        // The click listener is set again on every bind, even for a null entry, so a recycled cell
        // reports the index it was last bound to.
        funListViewHolder.itemView.setOnClickListener(view -> onItemClicked(i, view));
    }

    @Override
    public FunListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so the RecyclerView does not apply the layout
        // parameters of home_app_item's root.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_app_item, null);
        return new FunListViewHolder(v);
    }

    public class FunListViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconView;

        public FunListViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.name);
            iconView = itemView.findViewById(R.id.icon);
            ImageView cornerMarkView = itemView.findViewById(R.id.iv_corner_mark);
            ImageView checkView = itemView.findViewById(R.id.img_check);
        }
    }

    public ExistAppAdapter(Context context, List<AppBean> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list as it is now; the caller must notify the adapter when
        // it changes that list.
        return apps.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
