/*
 * Lists the credit cards of type 1 and answers the base fragment's load callbacks: success
 * rebuilds the adapter, no card clears the list and shows the empty view, and failure shows a
 * toast. Binding is handed to the host through action(1), which requires the host to be a
 * CreditCardManageNewActivity. An unbind success reloads the list only when its flag is 1.
 */
package com.talnerel.wallet.activity;

import android.view.View;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CreditCardAdapter;
import com.talnerel.wallet.util.Utils;

/**
 * @功能描述：贷记卡管理界面.
 */
public class OtherCreditCardFragment extends CreditCardManagerBaseFrgment
		implements CreditCardAdapter.UnBindCardListener {

	@Override
	protected void initData() {
		loadCardList(1);
	}

	@Override
	protected void peformBindCard() {
		((CreditCardManageNewActivity)getActivity()).action(1);
	}
	
	@Override
	protected void notifyGetCardInfoSuc() {
		Utils.closebar();
		ll_not_bind_card.setVisibility(View.GONE);
		creditCardAdapter = new CreditCardAdapter(getActivity(),
                R.layout.credit_card_item_new, creditCardList, 1, this);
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
        // The list is cleared and given a fresh adapter so that cards shown earlier disappear and
        // the empty view takes their place.
        creditCardList.clear();
        ll_not_bind_card.setVisibility(View.VISIBLE);
        mListView.setEmptyView(ll_not_bind_card);
        creditCardAdapter = new CreditCardAdapter(getActivity(),
                R.layout.credit_card_item_new, creditCardList, 1, this);
        mListView.setAdapter(creditCardAdapter);
    }
	
	@Override
	public void notifySubmitSuc(int flag) {
		
	}

	@Override
    public void notifyUnBindSuc(int flag) {
        // Other flags are ignored, so the list is reloaded only for type 1 cards.
        if (flag == 1) {
        	loadCardList(1);
        }
    }

}
