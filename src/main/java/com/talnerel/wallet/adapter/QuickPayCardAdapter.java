/*
 * Shows a list of CardBean cards, each drawn by a QuickCardView. Taps on a card's delete icon and
 * on its action text are passed to a listener as the row position. The list passed in is used as
 * the backing list, and a null list counts as empty.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talnerel.wallet.bean.CardBean;
import com.talnerel.wallet.widget.QuickCardView;

import java.util.List;

public class QuickPayCardAdapter extends BaseAdapter {
    private List<CardBean> mCardList;
    private Context context;
    private OnQuickCardActListner listner;

    public QuickPayCardAdapter(Context context, List<CardBean> list){
        mCardList = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return mCardList == null ?0:mCardList.size();
    }

    @Override
    public CardBean getItem(int position) {

        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        CardBean bean = getItem(position);

        if(convertView == null){
            // Rows are QuickCardView instances built in code, so a recycled view is reused as it
            // is and only rebound.
            convertView = new QuickCardView(context);
        }
        ((QuickCardView)convertView).setCardInfo(bean);
        ((QuickCardView)convertView).getIv_del().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before setOnQuickCardActListner is called are dropped.
                if(listner != null){
                    listner.onDel(position);
                }
            }
        });
        ((QuickCardView)convertView).getTv_act().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listner != null) {
                    listner.onTrade(position);
                }
            }
        });

        return  convertView;
    }

    public void setOnQuickCardActListner(OnQuickCardActListner listener){
        this.listner = listener;
    }
    /**
     * Callback for card actions, keyed by row position: onTrade for the action text and onDel for
     * the delete icon.
     */
    public interface OnQuickCardActListner{
        void onTrade(int position);
        void onDel(int position);
    }
}
