/*
 * Binds each BindPos to a device list row: the terminal serial number, a type label prefixed with
 * a fixed Chinese caption, and a status label whose text and color depend on the status code.
 */
package com.talnerel.wallet.module_devicemanage;

import com.talnerel.base.common.widget.recycleview.BaseViewHolder;
import com.talnerel.base.common.widget.recycleview.SingleItemTypeAdapter;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.R;

public class DeviceAdapter extends SingleItemTypeAdapter<BindPos> {
    protected DeviceAdapter() {
        super(null, 0);

    }

    @Override
    protected void convert(BaseViewHolder holder, BindPos bindPos, int position) {
       holder.setText(R.id.textView3, bindPos.getPosSn());
       holder.setText(R.id.posTyoe,"终端类型:"+bindPos.getTypeNo());
        // Only the codes "TRANS" and "RREEZE" are matched; for any other status, posState keeps
        // whatever text and color it already had.
        if ("TRANS".equals(bindPos.getStatus())){
            holder.setText(R.id.posState,mContext.getString(R.string.transaction));
            holder.setTextColorRes(R.id.posState, R.color.halfblue);
        }else if ("RREEZE".equals(bindPos.getStatus())){
            holder.setText(R.id.posState,mContext.getString(R.string.frozen));
            holder.setTextColorRes(R.id.posState, R.color.red_ff5b46);
        }

    }
}
