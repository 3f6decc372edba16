/*
 * Turns a list of NewHouseBatch entries into rows showing the customer's initial and name, state,
 * house info, agent and creation date, each with a daikan control. Views are recycled through a
 * ViewHolder kept in the view's tag, and each getView rebinds every field. Clicking the daikan
 * control sends a GET to sendMsg with the row's id and the stored userId. A reply of exactly "1"
 * shows a toast, and any other reply body is drawn as a QR code in a dialog, unlike the detail
 * screen, which parses JSON.
 */
package com.selberel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selberel.R;
import com.selberel.entity.NewHouseBatch;
import com.selberel.utils.CreateQRImage;
import com.selberel.utils.DataLoader;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewHouseBacthAdapter extends BaseAdapter {
    private Context context;
    private DataLoader dataLoader;
    private List<NewHouseBatch> list;

    public NewHouseBacthAdapter(Context context,  List<NewHouseBatch> list) {
        dataLoader = DataLoader.getInstance(context);
        this.context = context;
        // The list is held by reference, so changes to it show after the adapter is notified.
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
        // The position is used as the id, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_house_batch_itme, null);
            holder = new ViewHolder();
            holder.tv_newhouse_name = convertView.findViewById(R.id.tv_newhouse_name);
            holder.list_imte_custom_first_name = convertView.findViewById(R.id.list_imte_custom_first_name);
            holder.list_newhouse_state = convertView.findViewById(R.id.list_newhouse_state);
            holder.list_new_house_info = convertView.findViewById(R.id.list_new_house_info);
            holder.house_item_author_name = convertView.findViewById(R.id.house_item_author_name);
            holder.list_newhouse_item_date = convertView.findViewById(R.id.list_newhouse_item_date);
            holder.list_newhouse_daikan = convertView.findViewById(R.id.list_newhouse_daikan);
            // Storing the holder lets recycled views skip the child lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below can capture this row's entry.
        final NewHouseBatch cust = list.get(position);

        // Names are trimmed first, so "  Li Wei" shows "L"; a null or blank name shows 无 instead.
        if (cust.getCustomerName() != null && cust.getCustomerName().trim().length() > 0 ){
            // substring takes one UTF-16 unit, which is a whole character for common CJK and Latin
            // names.
            holder.list_imte_custom_first_name.setText(cust.getCustomerName().trim().substring(0, 1));
        }
        else {
            holder.list_imte_custom_first_name.setText("无");
        }

        holder.tv_newhouse_name.setText(cust.getCustomerName());
        // A null state clears the text, which matters when the view is recycled from another row.
        if (cust.getStete() != null) {
            holder.list_newhouse_state.setText(cust.getStete());
        } else {
            holder.list_newhouse_state.setText("");
        }
        // With newhouse "A" and type "3" this shows "A|3房"; a null newhouse gives "3房", and a null
        // house type clears the text.
        if (cust.getHouseType() != null) {
            holder.list_new_house_info.setText((cust.getNewhouse() != null ? cust.getNewhouse() + "|" : "")
                    + cust.getHouseType() + "房");
        } else {
            holder.list_new_house_info.setText("");
        }

        // TextView shows a null value as empty text, so a missing agent or date leaves these
        // blank.
        holder.house_item_author_name.setText(cust.getEmp());
        holder.list_newhouse_item_date.setText(cust.getCreateDate());

        // A new listener is set on every bind, replacing the recycled view's old one so clicks
        // always act on the current row.
        holder.list_newhouse_daikan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String url = dataLoader.getServerUrl() + "/mobile/new-house!sendMsg.action";
                RequestParams params = new RequestParams(url);
                params.addParameter("id", cust.getId() + "");
                // The user id comes from DataLoader's stored configuration and is sent with the
                // row id.
                params.addParameter("userId", dataLoader.getConfig("userId"));
                x.http().get(params, new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // Any reply other than exactly "1", the empty body included, falls
                            // through to the QR dialog.
                            if (s.equals("1")) {
                                Toast.makeText(context, "未审核", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.i("========erwei==========", s);
                                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                // The dialog is shown first because AlertDialog installs its own
                                // content on first show, which would replace an earlier
                                // setContentView.
                                alertDialog.show();
                                Window window = alertDialog.getWindow();
                                window.setContentView(R.layout.dialog_erwema);
                                ImageView mCreateView = window.findViewById(R.id.iv_result);
                                // The raw reply body is encoded as a 500 by 500 pixel QR bitmap.
                                mCreateView.setImageBitmap(CreateQRImage.createQRImage(s, 500, 500));
                                Button ll_btn = window.findViewById(R.id.btn_know);
                                ll_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                            }

                        } catch (Exception e) {
                            // Errors here are only printed; no message reaches the user.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Any failed request shows a fixed network error message, without the
                        // throwable's details.
                        Toast.makeText(context, "错误：网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public boolean onCache(String s) {
                        // Returning false means a cached reply is not accepted in place of the
                        // network result.
                        return false;
                    }
                });
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tv_newhouse_name;
        TextView list_imte_custom_first_name;
        TextView list_newhouse_state;
        TextView list_new_house_info;
        TextView list_newhouse_item_date;
        TextView house_item_author_name;
        TextView list_newhouse_daikan;
    }
}
