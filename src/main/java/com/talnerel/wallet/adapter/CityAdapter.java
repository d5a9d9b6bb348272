/*
 * Feeds an expandable list with provinces as groups and their cities as children, straight from
 * the static OApplication.citys. No copy is held, so every count, item and view is read from that
 * list at call time, and changes show on the next redraw. Ids are positions, and hasStableIds is
 * false to match.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.CityListBean;

import java.util.List;

/**
 * Provinces and their cities for the older city picker (SearchCity). It reads OApplication.citys
 * on every call, the list that screen fills and indexes on a click.
 */
public class CityAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;

    public CityAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    private List<CityListBean.CitysBean> cities(int groupPosition) {
        // Assumes citys is set and groupPosition is in range; only getGroupCount checks for a null
        // list.
        return OApplication.citys.get(groupPosition).getCitys();
    }

    @Override
    public int getGroupCount() {
        return OApplication.citys == null ? 0 : OApplication.citys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A province without a city list shows no children.
        List<CityListBean.CitysBean> cities = cities(groupPosition);
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return OApplication.citys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cities(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the list changes, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Both built-in layouts have a TextView as root, so the cast holds for inflated and reused
        // rows alike.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(OApplication.citys.get(groupPosition).getProvince());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(cities(groupPosition).get(childPosition).getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Cities can be clicked; the screen indexes citys with the clicked positions.
        return true;
    }
}
