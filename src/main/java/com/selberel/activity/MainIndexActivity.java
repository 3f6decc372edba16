/*
 * Builds the main screen: it binds the ad carousel and the house list from the layout, points the
 * report button at NewHouseBatchActivity, and sends two separate GET requests to the server
 * address that dataLoader supplies. Gson parses each reply body as a JSON array. The ad reply
 * becomes AdDomain items that fill the carousel and start its scrolling. The house reply becomes
 * NewHouse items handed to a new HouseListViewAdapter. Both requests share LoadCallback, so a
 * failure in either shows the same network-error text, and since they touch different views they
 * may finish in either order.
 */
package com.selberel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selberel.R;
import com.selberel.adapter.HouseListViewAdapter;
import com.selberel.customControls.MyViewPageAd;
import com.selberel.entity.AdDomain;
import com.selberel.entity.NewHouse;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页: ads, the new-house list and the way into the report form
 */
public class MainIndexActivity extends BaseActivity {
    private MyViewPageAd main_ad;
    private ListView main_house_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_index);
        main_ad = (MyViewPageAd) findViewById(R.id.main_ad);
        main_house_list = findViewById(R.id.main_house_list);
        findViewById(R.id.main_batch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainIndexActivity.this, NewHouseBatchActivity.class));
            }
        });
        x.http().get(new RequestParams(dataLoader.getServerUrl() + "/mobile/new-house!getAdList.action"), new LoadCallback() {
            @Override
            public void onSuccess(String result) {
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds AdDomain objects rather than plain maps.
                List<AdDomain> ads = new Gson().fromJson(result, new TypeToken<List<AdDomain>>() {}.getType());
                main_ad.initControl(ads);
                // Scrolling starts only after initControl has been given the parsed list.
                main_ad.autoScroll();
            }
        });
        x.http().get(new RequestParams(dataLoader.getServerUrl() + "/mobile/new-house!getNewHouseList.action"), new LoadCallback() {
            @Override
            public void onSuccess(String result) {
                List<NewHouse> houses = new Gson().fromJson(result, new TypeToken<List<NewHouse>>() {}.getType());
                main_house_list.setAdapter(new HouseListViewAdapter(MainIndexActivity.this, houses));
            }
        });
    }

    /**
     * Base for both requests, leaving only onSuccess to each subclass; cancel and finish do
     * nothing, so after a failure the carousel or list stays empty.
     */
    private abstract class LoadCallback implements Callback.CommonCallback<String> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The same message appears whichever of the two requests fails.
            dataLoader.ShowText(MainIndexActivity.this, "错误：网络连接失败，请检查网络！");
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
