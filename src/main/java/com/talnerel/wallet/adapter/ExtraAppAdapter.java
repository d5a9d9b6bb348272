/*
 * Lists AppBean entries as icon-and-title cells, each with a check image that can show a delete
 * icon. Taps on a cell and taps on its check image are reported by position to the
 * OnAppActionListener passed to the constructor. The showDelete flag decides at bind time whether
 * the delete image is shown; it starts as false.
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

public class ExtraAppAdapter extends RecyclerView.Adapter<ExtraAppAdapter.FunListViewHolder> {

    private Context context;
    private List<AppBean> apps;
    /**
     * Read only in onBindViewHolder; the change shows on a cell only after that cell is bound
     * again.
     */
    private boolean showDelete;
    private OnAppActionListener listener;

    public ExtraAppAdapter(Context context, List<AppBean> apps, OnAppActionListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    /**
     * Reports the index captured at bind time; the view argument is not used.
     */
    private void onDeleteClicked(int i, View view) {
        listener.onDeleteClick(i);
    }

    private void onItemClicked(int i, View view) {
        listener.onItemClick(i);
    }

    @Override
    public void onBindViewHolder(FunListViewHolder funListViewHolder, int i) {
        final AppBean appBean = apps.get(i);
        if (appBean != null) {
            funListViewHolder.titleText.setText(appBean.getTitle());
            // The icon always loads from image_path; unlike ExistAppAdapter, this adapter has no
            // special case for a page type.
            ImageLoader.loadUrl(context, appBean.getImage_path(), funListViewHolder.iconView);
        }
        // When the flag is set, the check image shows delete_icon. Otherwise it is INVISIBLE
        // rather than GONE, so the cell keeps the same size in both modes.
        if (showDelete) {
            funListViewHolder.checkView.setVisibility(View.VISIBLE);
            funListViewHolder.checkView.setImageResource(R.mipmap.delete_icon);
        } else {
            funListViewHolder.checkView.setVisibility(View.INVISIBLE);
        }
        // Both listeners are set on every bind and capture the bind-time index i, so a recycled
        // cell reports its latest position.
        funListViewHolder.checkView.setOnClickListener(view -> onDeleteClicked(i, view));
        funListViewHolder.itemView.setOnClickListener(view -> onItemClicked(i, view));
    }

    @Override
    public FunListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so the root layout parameters of home_app_item
        // are not applied against the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_app_item, null);
        return new FunListViewHolder(v);
    }

    public class FunListViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconView;
        ImageView checkView;

        public FunListViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.name);
            iconView = itemView.findViewById(R.id.icon);
            ImageView cornerMarkView = itemView.findViewById(R.id.iv_corner_mark);
            checkView = itemView.findViewById(R.id.img_check);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public interface OnAppActionListener {
        void onItemClick(int position);

        void onDeleteClick(int position);
    }
}
