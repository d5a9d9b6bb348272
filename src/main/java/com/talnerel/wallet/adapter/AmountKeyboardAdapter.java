/*
 * Turns a string-array resource into one key view per entry and passes each press to a KeyListener
 * as that key's label text. The array is read once in the constructor, and its length and order
 * set the number and order of the keys. Each bind writes the label into the row view and attaches
 * a click lambda for that key. Presses made while no listener is set are dropped.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * description：键盘适配器
 */
public class AmountKeyboardAdapter extends RecyclerView.Adapter<AmountKeyboardAdapter.AmountKeyViewHolder> {
    private Context context;
    private String[] keys;

    private KeyListener listener;

    public AmountKeyboardAdapter(Context context) {
        this.context = context;
        // Keys are loaded once, so later resource changes are not picked up until a new adapter is
        // created.
        this.keys = context.getResources().getStringArray(2130903041);
    }

    @Override
    public void onBindViewHolder(@NonNull AmountKeyViewHolder holder, int position) {
        // The label is captured when the row is bound. A recycled view gets a new click lambda
        // carrying its new key on each bind.
        final String key = keys[position];

        ((TextView) holder.itemView).setText(String.valueOf(keys[position]));

        // Setting the listener here, not in the holder, is what ties each click to the key at this
        // position.
        holder.itemView.setOnClickListener(v -> dispatchKey(key, v));
    }

    @Override
    public AmountKeyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The inflated root must be a TextView, because onBindViewHolder casts itemView to
        // TextView.
        View view = LayoutInflater.from(context).inflate(2131558679, viewGroup, false);
        return new AmountKeyViewHolder(view);
    }

    public void setKeyListener(KeyListener keyListener) {
        this.listener = keyListener;
    }

    @Override
    public int getItemCount() {
        return keys.length;
    }

    private void dispatchKey(String pressedKey, View keyView) {
        // With no listener set, the press is ignored rather than queued.
        if (listener != null) {
            listener.onKeyPressed(pressedKey);
        }
    }

    class AmountKeyViewHolder extends RecyclerView.ViewHolder {

        public AmountKeyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface KeyListener {

        /**
         * keyValue is the label text exactly as it appears in the string array.
         */
        void onKeyPressed(String keyValue);

    }
}
