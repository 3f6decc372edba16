/*
 * Turns a list of NewHouse entries into list rows showing name, price, address, a sale-state
 * badge, an optional preferential line, coloured tag chips and a photo. Rows are recycled through
 * a ViewHolder kept in the view's tag, and getView rewrites every field and both visibility
 * states, so nothing carries over from the row the view last showed. Tag chips are rebuilt on each
 * call, and their text colours cycle through a fixed palette of seven colours.
 */
package com.selberel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selberel.R;
import com.selberel.entity.NewHouse;
import com.selberel.utils.DataLoader;
import com.selberel.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 楼盘列表数据适配器
 */
public class HouseListViewAdapter extends BaseAdapter {
    private Context context;
    private List<NewHouse> list;
    private DataLoader dataLoader;
    /**
     * Palette for the tag chips; tag i takes colour i modulo the list size, so the order here sets
     * which colour each position gets.
     */
    private List<Integer> listColor = new ArrayList<>();

    public HouseListViewAdapter(Context context, List<NewHouse> list) {
        dataLoader = DataLoader.getInstance(context);
        this.context = context;
        // The list is kept by reference, not copied, so changes to it show after the adapter is
        // notified.
        this.list = list;
        listColor.add(Color.parseColor("#339933"));
        listColor.add(Color.parseColor("#FF0033"));
        listColor.add(Color.parseColor("#336699"));
        listColor.add(Color.parseColor("#FF9900"));
        listColor.add(Color.parseColor("#999966"));
        listColor.add(Color.parseColor("#0099CC"));
        listColor.add(Color.parseColor("#663399"));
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
        // The row position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.houselistview_item, null);
            holder = new ViewHolder();
            holder.tv_xq = convertView.findViewById(R.id.tv_xq);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_yj = convertView.findViewById(R.id.tv_yj);
            holder.image = convertView.findViewById(R.id.image);
            holder.ll_yj = convertView.findViewById(R.id.ll_yj);
            /* 标签 */
            holder.ll_label = convertView.findViewById(R.id.ll_label);
            /* 是否推荐(是否在售) */
            holder.tv_recommend = convertView.findViewById(R.id.tv_recommend);
            // The holder is stored in the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        NewHouse newHouse = list.get(position);
        holder.tv_xq.setText(newHouse.getHouseName());//设置楼盘名称
        holder.tv_price.setText(newHouse.getPrice());//设置价格
        holder.tv_address.setText(newHouse.getHouseSite());//设置地址
        holder.tv_recommend.setText(newHouse.getState());

        // Only the exact state string 在售 gets the sell badge; anything else, null included, gets
        // sellover.
        if ("在售".equals(newHouse.getState())) {
            holder.tv_recommend.setBackgroundResource(R.mipmap.sell);
        } else {
            holder.tv_recommend.setBackgroundResource(R.mipmap.sellover);
        }
        // Both branches set visibility, because a recycled row may still be hidden or shown from
        // its previous item.
        if (newHouse.getPreferential() == null || newHouse.getPreferential().isEmpty()) {
            holder.ll_yj.setVisibility(View.GONE);
        } else {
            holder.ll_yj.setVisibility(View.VISIBLE);
            holder.tv_yj.setText(newHouse.getPreferential());//设置优惠
        }
        // 2 dp converted to pixels; chips get a left margin of twice this and top and bottom
        // margins of once this.
        int px = ScreenUtil.dip2px(context, 2);

        //LinearLayout 必须 先清空标签 再进行循环
        holder.ll_label.removeAllViews();
        //设置TextView 属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // getTags must not be null. With nine tags, tags at i 7 and 8 reuse the first two palette
        // colours.
        for (int i = 0; i < newHouse.getTags().size(); i++) {
            TextView tv = new TextView(context);
            // All chips share one params object; setMargins writes the same values on each pass.
            params.setMargins(px * 2, px, 0, px);
            tv.setLayoutParams(params);
            tv.setText(newHouse.getTags().get(i));
            tv.setTextSize(10);
            tv.setBackgroundResource(R.drawable.edit_box_border);
            //标签颜色按位置循环取用
            tv.setTextColor(listColor.get(i % listColor.size()));
            holder.ll_label.addView(tv);
        }

        // The size comes from the ImageView's current width and height, which are 0 before its
        // first layout pass.
        ImageOptions imageOptions = new ImageOptions.Builder()

                .setSize(holder.image.getWidth(), holder.image.getHeight())
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();

        // The photo loads asynchronously into the view; binding again on a recycled view retargets
        // it to the new URL.
        x.image().bind(holder.image, newHouse.getPhotoUrl(), imageOptions);
        return convertView;
    }

    /**
     * Caches the row's child views so that each getView call only rebinds data.
     */
    static class ViewHolder {
        TextView tv_xq;//楼盘名称
        TextView tv_address;//楼盘地址
        TextView tv_price;//楼盘价格
        TextView tv_yj;//楼盘优惠
        TextView tv_recommend;
        ImageView image;//景观图片
        LinearLayout ll_yj;
        LinearLayout ll_label;

    }
}
