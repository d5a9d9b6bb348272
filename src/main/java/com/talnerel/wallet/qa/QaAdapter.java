/*
 * Binds a list of texts to rows inflated from item_qa, putting each text into the row's tv_qa
 * view.
 */
package com.talnerel.wallet.qa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.wallet.R;

import java.util.List;

/** One question and its answer a row. */
public class QaAdapter extends RecyclerView.Adapter<QaAdapter.Holder> {

    private final Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list show after a notify call; a
     * null list gives an empty adapter.
     */
    private final List<String> list;

    public QaAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_qa, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, so onBindViewHolder is not called when the list is null.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a recycled row only sets its text.
         */
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_qa);
        }
    }
}
