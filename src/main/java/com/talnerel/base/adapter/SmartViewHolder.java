package com.talnerel.base.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one list row, with short setters for the row's views found by id.
 */
public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AdapterView.OnItemClickListener listener;

    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(null, v, position, getItemId());
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) itemView.findViewById(id);
    }

    public SmartViewHolder setText(int id, CharSequence text) {
        View view = findView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public SmartViewHolder text(int id, CharSequence text) {
        return setText(id, text);
    }

    /**
     * @param color a colour resource (R.color.x) or a colour value
     */
    public SmartViewHolder setTextColor(int id, int color) {
        View view = findView(id);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(resolveColor(color));
        }
        return this;
    }

    public SmartViewHolder textColor(int id, int color) {
        return setTextColor(id, color);
    }

    public SmartViewHolder setTextColorRes(int id, int colorRes) {
        View view = findView(id);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        }
        return this;
    }

    public SmartViewHolder textColorId(int id, int colorRes) {
        return setTextColorRes(id, colorRes);
    }

    public SmartViewHolder setImage(int id, int imageRes) {
        View view = findView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(imageRes);
        } else if (view != null) {
            view.setBackgroundResource(imageRes);
        }
        return this;
    }

    public SmartViewHolder imageResource(int id, int imageRes) {
        return setImage(id, imageRes);
    }

    public SmartViewHolder setEnabled(int id, boolean enabled) {
        View view = findView(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public SmartViewHolder setAlpha(int id, float alpha) {
        View view = findView(id);
        if (view != null) {
            view.setAlpha(alpha);
        }
        return this;
    }

    public SmartViewHolder visible(int id) {
        return setVisibility(id, View.VISIBLE);
    }

    public SmartViewHolder show(int id) {
        return visible(id);
    }

    public SmartViewHolder gone(int id) {
        return setVisibility(id, View.GONE);
    }

    public SmartViewHolder setGone(int id) {
        return gone(id);
    }

    public SmartViewHolder hide(int id) {
        return setVisibility(id, View.INVISIBLE);
    }

    private SmartViewHolder setVisibility(int id, int visibility) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    private int resolveColor(int color) {
        // Resource ids of the app and its libraries carry the package byte 0x7f in the top byte;
        // anything else is taken as a colour value.
        if ((color >>> 24) == 0x7f) {
            return ContextCompat.getColor(itemView.getContext(), color);
        }
        return color;
    }
}
