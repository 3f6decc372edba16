/*
 * Shows customers for the stored userId as a plain text list. It builds a ListView in code, sends
 * a GET for the customer list and, when the JSON reply arrives, turns each customer into a
 * two-line row and sets the adapter. A network failure only shows a message, and the list then
 * stays empty.
 */
package com.selberel.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selberel.entity.ReperCustomer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 客户
 */
public class CustomerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the asynchronous callback below can set the adapter on it once the
        // reply arrives.
        final ListView list_customer = new ListView(this);
        setContentView(list_customer);
        RequestParams params = new RequestParams(dataLoader.getServerUrl() + "/mobile/customer!getCustomerList.action");
        // userId is the value putEmployee in LoginActivity stores at login.
        params.addParameter("userId", dataLoader.getConfig("userId"));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply must be a JSON array of customers; the TypeToken is needed because
                // List<ReperCustomer> loses its element type at runtime.
                List<ReperCustomer> customers = new Gson().fromJson(result, new TypeToken<List<ReperCustomer>>() {}.getType());
                List<String> rows = new ArrayList<>();
                for (ReperCustomer c : customers) {
                    // Row format: name and phone on the first line, then report date, look date
                    // and agent on the second, separated by two spaces.
                    rows.add(c.getUserName() + "  " + c.getPhone() + "\n报备：" + c.getReportDate()
                            + "  带看：" + c.getLookDate() + "  经纪人：" + c.getCommissioner());
                }
                list_customer.setAdapter(new ArrayAdapter<>(CustomerActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dataLoader.ShowText(CustomerActivity.this, "错误：网络连接失败，请检查网络！");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
