/*
 * Feeds a ListView with HouseDict items, showing each in the platform two-line row layout with the
 * name above the area. getView inflates a row only when the list supplies no recycled view, and
 * otherwise refills the view it is given.
 */
package com.selberel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selberel.entity.HouseDict;

import java.util.List;

/**
 * 楼盘字典列表数据适配器: a row shows the name and the area
 */
public class DictAdapter extends BaseAdapter {
    private Context context;
    private List<HouseDict> list;

    public DictAdapter(Context context, List<HouseDict> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HouseDict houseDict = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(houseDict.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(houseDict.getArea());
        return convertView;
    }
}
