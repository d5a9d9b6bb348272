/*
 * Lists card-swipe trade records page by page for a time range. requestData fetches one page of
 * JSON, extractArray takes its "orders" array, and parseItems turns that array into beans.
 * onDataLoaded then creates the adapter over items or refreshes it. The fields page, startTime,
 * endTime, items and listView come from MakeCollectBaseFragment. Tapping a row opens the detail
 * screen with that record.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talnerel.base.util.LogUtils;
import com.talnerel.wallet.activity.make_collection.MakeCollectBaseFragment;
import com.talnerel.wallet.activity.make_collection_detail.MakeCollectionsDetailsMposActivity;
import com.talnerel.wallet.adapter.SwipeRecordAdapter;
import com.talnerel.wallet.bean.SwipeCardTradeRecorderBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.List;

/**
 * @Description 刷卡记录
 */
public class SwingCardRecordFragment extends MakeCollectBaseFragment<SwipeCardTradeRecorderBean> {
    private SwipeRecordAdapter adapter;

    @Override
    protected String requestData() {
        // Stays null when the request throws, so the caller receives null after the error is
        // logged.
        String result = null;
        try {
            // The card trades (orderQuery without onlineFlag), page by page, 10 to a page.
            result = ServerInterface.queryMposSwipRecordList(context, Utils.getBaseUrl(context),
                    SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context), page, 10, startTime,
                    endTime);
        } catch (Exception e) {
            LogUtils.error(TAG, "card records: " + e);
        }
        return result;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        listView.setOnItemClickListener((parent, view, position, id) ->
                onItemClick(parent,view,position,id));

    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are shifted by one: position 1 maps to items index 0, so position 0 is
        // not a record row.
        SwipeCardTradeRecorderBean bean = items.get(position-1);
        Intent intent = new Intent(getFragmentContext(), MakeCollectionsDetailsMposActivity.class);
        // The bean travels as the "trbean" extra, so it must be one of the types Intent.putExtra
        // accepts.
        intent.putExtra("trbean", bean);
        startActivity(intent);
    }

    @Override
    protected JSONArray extractArray(String response) {
        // The response must be a JSON object; a missing "orders" key gives null.
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(response);
        return object.getJSONArray("orders");
    }

    @Override
    public List<SwipeCardTradeRecorderBean> parseItems(JSONArray array) {
        // The array is turned back into a JSON string and parsed again into typed beans.
        return JSON.parseArray(array.toString(),SwipeCardTradeRecorderBean.class);
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // The adapter is built once over items; later loads only notify it, which relies on items
        // staying the same list object.
        if(adapter==null){
            adapter = new SwipeRecordAdapter(context,items);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
}
