/*
 * Lists QR trade records, and selecting one opens its detail screen. The base fragment drives the
 * cycle: request fetches a page of JSON, getArrayFromMobileData pulls out the "orders" array,
 * parse2NewList turns it into QRTradeBean objects in recordeList, and updateUI shows them.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talnerel.wallet.adapter.QRTradeRecordAdapter;
import com.talnerel.wallet.bean.QRTradeBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.List;

public class QRMakeCollectionFragment extends MakeCollectBaseFragment<QRTradeBean> {
	private QRTradeRecordAdapter adapter;

	@Override
	protected void initListener() {
		super.initListener();
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position is shifted down by one before indexing recordeList, so
				// position 1 opens the first record.
				QRTradeBean bean = recordeList.get(arg2 - 1);
				Intent intent = new Intent(getAttachContext(), QRTradeDetailActivity.class);
				// The bean goes under the "qr_trade" key, which QRTradeDetailActivity reads back
				// as a Serializable.
				intent.putExtra("qr_trade", bean);
				startActivity(intent);
			}
		});

	}

	@Override
	protected String request() {
		String result = null;
		try {
			// Asks for the page at index with 10 records between startTime and endTime; on an
			// exception the stack trace is printed and null is returned.
			result = ServerInterface.queryQRTradeRecordList(getActivity(), Utils.getBaseUrl(getActivity()),
					SaveInfoUtil.getUserId(getActivity()), SaveInfoUtil.getLoginKey(getActivity()), index, 10, startTime,
					endTime);
			Utils.isLogInfo(TAG, result + "", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected JSONArray getArrayFromMobileData(String mobileDataStr) {
		JSONArray jsonArray = JSON.parseObject(mobileDataStr).getJSONArray("orders");
		return jsonArray;
	}

	@Override
	public List<QRTradeBean> parse2NewList(JSONArray jsonArray) {
		// Re-serialises the array to text and parses it again into a typed QRTradeBean list.
		return JSONArray.parseArray(jsonArray.toString(), QRTradeBean.class);
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		// The adapter is made once over recordeList; later updates only notify it, since it reads
		// from that same list.
		if (adapter == null) {
			adapter = new QRTradeRecordAdapter(getAttachContext(), recordeList);
			mPullRefreshListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}
}
