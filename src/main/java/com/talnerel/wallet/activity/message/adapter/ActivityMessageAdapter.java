/*
 * Binds one activity message to each list row: fixed colors, time, title, content with escaped
 * breaks made real, an image from the message's image path and an optional link button. A tap on
 * the row is handed to AdUtils.onMessageClick with the adapter's context.
 */
package com.talnerel.wallet.activity.message.adapter;

import android.content.Context;
import android.view.View;

import com.talnerel.base.common.widget.recycleview.BaseViewHolder;
import com.talnerel.base.common.widget.recycleview.SingleItemTypeAdapter;
import com.talnerel.http.entity.message.ActivityMessageBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.AdUtils;

import java.util.List;

/**
 * description：活动消息适配器
 */

public class ActivityMessageAdapter extends SingleItemTypeAdapter<ActivityMessageBean> {
    private Context context;

    public ActivityMessageAdapter(Context context, int layoutId, List<ActivityMessageBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ActivityMessageBean bean, int position) {
        // Colors and button visibility are set on every bind because row views are reused, so
        // nothing carries over from a previous message.
        holder.setTextColorRes(R.id.txt_time_item_message, R.color.f3f3f3);
        holder.setTextColorRes(R.id.txt_title_item_message, R.color.black);
        holder.setTextColorRes(R.id.txt_content_item_message,R.color.f3f3f3);

        holder.setText(R.id.txt_time_item_message, bean.getPublish_time());
        holder.setText(R.id.txt_title_item_message, bean.getTitle());
        // Each pattern matches a literal backslash before n or t, so content arriving as the two
        // characters backslash-n shows as a real line break, and backslash-t as a tab.
        holder.setText(R.id.txt_content_item_message, bean.getContent().replaceAll("\\\\n", "\n").replaceAll("\\\\t","\t"));
        holder.setImageUrl(R.id.iv_show_item_activity_message, bean.getImage_path());
        // The button shows only for a non-null, non-empty name; otherwise it is GONE and takes no
        // space in the row.
        if(bean.getButton_name()!=null && !"".equals(bean.getButton_name())){
            holder.setVisible(R.id.btn_link_item_message, View.VISIBLE);
            holder.setText(R.id.btn_link_item_message, bean.getButton_name());
            holder.setTextColorRes(R.id.btn_link_item_message, R.color.green);
        }else {
            holder.setVisible(R.id.btn_link_item_message, View.GONE);
        }

        holder.setOnClickListener(R.id.ll_root_item_activity_message,v->onItemClick(bean,v));
    }

    private void onItemClick(ActivityMessageBean bean, View v) {
        AdUtils.onMessageClick(context,bean);
    }
}
