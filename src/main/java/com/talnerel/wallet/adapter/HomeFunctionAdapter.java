/*
 * Supplies the home-screen function grid. Each cell pairs a name from the home_function_name
 * string array with the icon at the same index. The cell count comes from the name array while the
 * icons come from a fixed table of nine entries, so the two must stay aligned and the array must
 * hold no more than nine names. getView inflates a fresh cell every time and marks two fixed
 * positions with a badge.
 */
package com.talnerel.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;

/**
 * 首页功能 适配器
 */
public class HomeFunctionAdapter extends BaseAdapter {

    private String[] functionNameArray;
    private int[] functionIconArray;

    private Context context;
    private LayoutInflater inflater;

    public HomeFunctionAdapter(Context context) {
        Resources resources = context.getResources();
        functionNameArray = resources.getStringArray(R.array.home_function_name);
        // Icons in display order: entry i is shown beside name i.
        functionIconArray = new int[]{
                R.drawable.store_make_collections,
                R.drawable.qr_collect_money,
                R.drawable.personal_authentication,
                R.drawable.device_avtive,
                R.drawable.transaction_management,
                R.drawable.recharge_mobile_phone,
                R.drawable.life,
                R.drawable.credit_card_repayment,
                R.drawable.apply_card
        };
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return functionNameArray.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so no state carries
        // over from one cell to another.
        convertView = inflater.inflate(R.layout.item_gv_function, parent, false);
        TextView tv = (TextView) convertView.findViewById(R.id.item_function_name);
        ImageView iv = (ImageView) convertView.findViewById(R.id.item_function_icon);

        iv.setImageResource(functionIconArray[position]);
        tv.setText(functionNameArray[position]);

        ImageView newIv = (ImageView) convertView.findViewById(R.id.item_function_new);
        // Position 8, the ninth cell, gets the hot badge, and position 3 gets the new badge. Other
        // cells leave item_function_new as the layout sets it.
        if (position == 8) {
            newIv.setVisibility(View.VISIBLE);
            newIv.setImageResource(R.drawable.hot_icon);
        }
        if (position == 3) {
            newIv.setVisibility(View.VISIBLE);
            newIv.setImageResource(R.drawable.new_icon);
        }
        return convertView;
    }

    private int getItemHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        return 0;
    }
}
