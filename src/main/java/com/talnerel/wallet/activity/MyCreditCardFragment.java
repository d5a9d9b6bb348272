/*
 * Lists the user's bound credit cards using the list view, empty-state layout and loadCardList
 * inherited from CreditCardManagerBaseFrgment. The notify methods handle the outcomes of a
 * card-list load: each one closes the loading bar, and on success or empty it caches a card status
 * and installs a fresh adapter. Type 0 is passed to loadCardList, the adapter and the host's
 * action call, and unbind or submit results reload the list only for flag 0.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.view.View;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CreditCardAdapter;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

public class MyCreditCardFragment extends CreditCardManagerBaseFrgment
	implements CreditCardAdapter.UnBindCardListener{

	@Override
	protected void initData() {
		loadCardList(0);
	}

	@Override
	protected void peformBindCard() {
		((CreditCardManageNewActivity)getActivity()).action(0);
	}


	@Override
	protected void notifyGetCardInfoSuc() {
		Utils.closebar();
		// Cards were found, so the cached card status becomes "00"; notifyNoCreditCardBind stores
		// "01".
		SaveInfoUtil.setCardStatus(getActivity(), "00");
		ll_not_bind_card.setVisibility(View.GONE);
		creditCardAdapter = new CreditCardAdapter(getActivity(), R.layout.credit_card_item_new, creditCardList, 0, this);
		mListView.setAdapter(creditCardAdapter);
	}

	@Override
	protected void notifyGetCardInfoFail() {
		Utils.closebar();
		Utils.showToast(getActivity(), getString(R.string.get_card_list_failed));
	}

	@Override
	protected void notifyNoCreditCardBind() {
		Utils.closebar();
		SaveInfoUtil.setCardStatus(getActivity(), "01");
		// Clears the list before building the adapter so the empty view is what appears.
		creditCardList.clear();
		ll_not_bind_card.setVisibility(View.VISIBLE);
		mListView.setEmptyView(ll_not_bind_card);
		creditCardAdapter = new CreditCardAdapter(getActivity(), R.layout.credit_card_item_new, creditCardList, 0, this);
		mListView.setAdapter(creditCardAdapter);
	}

	@Override
	public void notifyUnBindSuc(int flag) {
		// Other flag values are ignored by this fragment.
		if(flag== 0){
			loadCardList(0);
		}
		
	}

	@Override
	public void notifySubmitSuc(int flag) {
		//刷新页面
		if(flag== 0){
			loadCardList(0);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the adapter built by the most recent list callback.
		creditCardAdapter.onActivityResult(requestCode, resultCode, data);
	}

}
