/*
 * Renders a withdrawal progress timeline in a RecyclerView, with one row per TimeLineItem from the
 * list given to the constructor. onBindViewHolder maps each item's status string to a marker
 * drawable, line colours, marker size and status label, and adjusts the date text. Intermediate
 * states use a small marker with both start and end line colours and hide the date. STILL_WAITING,
 * SUCCESS and FAIL use a larger icon, tint the label, set only the start line and show the update
 * date.
 */
package com.talnerel.wallet.Voucher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.talnerel.http.entity.TimeLineItem;
import com.talnerel.wallet.R;

import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {

    /**
     * Held by reference; getItemCount reads its size directly, so it must be non-null.
     */
    private List<TimeLineItem> items;
    private Context context;

    public TimeLineAdapter(Context context, List<TimeLineItem> records) {
        this.items = records;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {

        TimeLineItem item = items.get(position);

        // The creation date is set first as the default; the three outcome branches overwrite it
        // with the update date.
        holder.dateView.setText(item.getCreateDate());

        //开始
        if (item.getStatus().equals("START")) {

            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.timeline_marker_8dp));
            holder.timelineView.setStartLineColor(Color.parseColor("#1890FF"), 1);
            holder.timelineView.setEndLineColor(Color.parseColor("#1890FF"), 1);

            holder.timelineView.setMarkerSize(25);
            holder.statusView.setText("发起提现申请");
            holder.dateView.setText(item.getCreateDate());

        } else if (item.getStatus().equals("WAIT") || item.getStatus().equals("PROCESSING")) {//提现处理中
            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.timeline_marker_8dp));
            holder.timelineView.setStartLineColor(Color.parseColor("#1890FF"), 2);
            holder.timelineView.setEndLineColor(Color.parseColor("#F14242"), 2);

            holder.statusView.setText("银行处理中");

            holder.dateView.setVisibility(View.GONE);
            holder.timelineView.setMarkerSize(25);

        } else if (item.getStatus().equals("WAITING")) {
            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.timeline_marker_8dp));
            holder.timelineView.setStartLineColor(Color.parseColor("#1890FF"), 4);
            holder.timelineView.setEndLineColor(Color.parseColor("#D0D0D0"), 4);

            holder.statusView.setText("银行处理中");
            holder.dateView.setVisibility(View.GONE);
            holder.timelineView.setMarkerSize(25);

        }else if (item.getStatus().equals("WAIT_SUC")) {
            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.timeline_marker_8dp));
            holder.timelineView.setStartLineColor(Color.parseColor("#1890FF"), 4);
            holder.timelineView.setEndLineColor(Color.parseColor("#1890FF"), 4);

            holder.statusView.setText("银行处理中");
            holder.dateView.setVisibility(View.GONE);
            holder.timelineView.setMarkerSize(25);

        }else if (item.getStatus().equals("WAIT_FAIL")) {
            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.timeline_marker_8dp));
            holder.timelineView.setStartLineColor(Color.parseColor("#1890FF"), 4);
            holder.timelineView.setEndLineColor(Color.parseColor("#F14242"), 4);

            holder.statusView.setText("银行处理中");
            holder.dateView.setVisibility(View.GONE);
            holder.timelineView.setMarkerSize(25);

        } else if (item.getStatus().equals("STILL_WAITING")) {

            // Pending arrival uses a grey line and label, the in-progress icon at double marker
            // size, and the update date as timestamp.
            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.ic_paymenting));
            holder.timelineView.setStartLineColor(Color.parseColor("#D0D0D0"), 2);
            holder.timelineView.setMarkerSize(50);
            holder.statusView.setTextColor(Color.parseColor("#D0D0D0"));
            holder.statusView.setText("预计24小时内到账");

            holder.dateView.setText(item.getUpdateDate());

        } else if (item.getStatus().equals("SUCCESS")) {
            // Success tints line and label with the same blue used by the earlier steps.
            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.ic_payment_success));
            holder.timelineView.setStartLineColor(Color.parseColor("#1890FF"), 2);
            holder.timelineView.setMarkerSize(50);
            holder.statusView.setTextColor(Color.parseColor("#1890FF"));
            holder.statusView.setText("到账成功");


            holder.dateView.setText(item.getUpdateDate());


        } else if (item.getStatus().equals("FAIL")) {


            // Failure tints line and label with the same red used for the trailing lines of WAIT
            // and WAIT_FAIL.
            holder.timelineView.setMarker(ContextCompat.getDrawable(this.context, R.drawable.ic_payment_fail));
            holder.timelineView.setStartLineColor(Color.parseColor("#F14242"), 2);
            holder.timelineView.setMarkerSize(50);
            holder.statusView.setTextColor(Color.parseColor("#F14242"));

            holder.statusView.setText("到账失败");


            holder.dateView.setText(item.getUpdateDate());

        }


    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored and every row inflates
        // mc_item_time_line.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mc_item_time_line, parent, false);
        return new TimeLineViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TimeLineViewHolder extends RecyclerView.ViewHolder {

        TextView statusView;
        TextView dateView;
        TimelineView timelineView;

        public TimeLineViewHolder(View itemView) {
            super(itemView);

            // Looked up once per holder. The ids must exist in mc_item_time_line, since binding
            // uses these fields without null checks.
            statusView = itemView.findViewById(R.id.txtStatusView);
            dateView = itemView.findViewById(R.id.dateView);
            timelineView = itemView.findViewById(R.id.timeline);


        }

    }
}
