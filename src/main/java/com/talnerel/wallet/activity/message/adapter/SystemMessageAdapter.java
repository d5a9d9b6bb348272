/*
 * Binds one system message to each list row with the same colors, time, title and content handling
 * as the activity adapter but no image or button; a tap on the row goes to AdUtils.onMessageClick
 * with the adapter's context.
 */
package com.talnerel.wallet.activity.message.adapter;

import android.content.Context;
import android.view.View;

import com.talnerel.base.common.widget.recycleview.BaseViewHolder;
import com.talnerel.base.common.widget.recycleview.SingleItemTypeAdapter;
import com.talnerel.http.entity.message.SystemMessageBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.AdUtils;

import java.util.List;

/**
 * description：系统消息适配器
 */

public class SystemMessageAdapter extends SingleItemTypeAdapter<SystemMessageBean> {
    private Context context;

    public SystemMessageAdapter(Context context, int layoutId, List<SystemMessageBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final SystemMessageBean bean, int position) {
        // Set on every bind since row views are reused.
        holder.setTextColorRes(R.id.txt_time_item_message, R.color.f3f3f3);
        holder.setTextColorRes(R.id.txt_title_item_message, R.color.black);
        holder.setTextColorRes(R.id.txt_content_item_message,R.color.f3f3f3);

        holder.setText(R.id.txt_time_item_message, bean.getPublish_time());
        holder.setText(R.id.txt_title_item_message, bean.getTitle());
        // A literal backslash followed by n or t in the content becomes a real newline or tab.
        holder.setText(R.id.txt_content_item_message, bean.getContent().replaceAll("\\\\n", "\n").replaceAll("\\\\t","\t"));

        holder.setOnClickListener(R.id.ll_root_item_activity_message,v->onItemClick(bean,v));
    }

    private void onItemClick(SystemMessageBean bean, View v) {
        AdUtils.onMessageClick(context,bean);
    }
}
