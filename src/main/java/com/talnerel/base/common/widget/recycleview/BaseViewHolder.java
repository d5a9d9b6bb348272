package com.talnerel.base.common.widget.recycleview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holder of one row of a SingleItemTypeAdapter, with setters for the row's views found by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setTextColorRes(int id, int colorRes) {
        TextView view = getView(id);
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public BaseViewHolder setImageResource(int id, int imageRes) {
        ImageView view = getView(id);
        view.setImageResource(imageRes);
        return this;
    }

    /**
     * Loads the picture at the address into the ImageView (through the app's image loader).
     */
    public BaseViewHolder setImageUrl(int id, String url) {
        ImageView view = getView(id);
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.displayImage(url, view);
        }
        return this;
    }

    public BaseViewHolder setVisible(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public BaseViewHolder setChecked(int id, boolean checked) {
        CompoundButton view = getView(id);
        view.setChecked(checked);
        return this;
    }

    public BaseViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int id, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(id);
        view.setOnCheckedChangeListener(listener);
        return this;
    }
}
