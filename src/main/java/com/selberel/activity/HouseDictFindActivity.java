/*
 * Lets the user search a building dictionary by keyword and pick one entry to return to the
 * caller. The caller passes the query path as the "url" extra. Every edit of the search box sends
 * a new GET with the current text, and its JSON reply replaces the contents of dictList, which
 * backs the adapter. The footer then shows the match count. Tapping an entry returns its area, id
 * and name in a "result" bundle with result code 1001 and closes the page.
 */
package com.selberel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selberel.R;
import com.selberel.adapter.DictAdapter;
import com.selberel.entity.HouseDict;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 楼盘字典查询页面
 */
public class HouseDictFindActivity extends BaseActivity {

	private ListView list_house_dict;//楼盘列表
	/**
	 * Footer row under the list, showing either the match count or the network error text.
	 */
	private TextView listFooter;
	/**
	 * Backing list handed to DictAdapter; it is cleared and refilled in place so the adapter keeps
	 * holding the same reference.
	 */
	private List<HouseDict> dictList = new ArrayList<HouseDict>();
	private DictAdapter dictAdapter;
	private EditText et_house_dict;
	/**
	 * Path appended to the server address for the search request, read from the launching intent's
	 * "url" extra.
	 */
	private String dictUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_find_dict);

		// initView must run first: it assigns et_house_dict and dictAdapter, which the listener
		// below and the first load use.
		initView();

		//关闭页面
		findViewById(R.id.rl_add_dict_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 监听字典内容 修改查询楼盘字典
		et_house_dict.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Searches on every edit, including when the box is cleared, which sends an empty
				// keyWord.
				loadHouseDict(et_house_dict.getText().toString());
				dictAdapter.notifyDataSetChanged();
			}
		});
		// Initial load with whatever the box holds at start, so results appear before any typing.
		loadHouseDict(et_house_dict.getText().toString());
	}

	//绑定控件
	private void initView() {
		dictUrl = getIntent().getStringExtra("url");
		list_house_dict = findViewById(R.id.list_house_dict);
		listFooter = new TextView(this);
		listFooter.setGravity(Gravity.CENTER);
		listFooter.setPadding(0, 40, 0, 40);
		listFooter.setTextColor(Color.parseColor("#888888"));
		// The footer is added before setAdapter; the list then wraps the adapter, so getItem in
		// the click handler goes through that wrapper.
		list_house_dict.addFooterView(listFooter);
		dictAdapter = new DictAdapter(this, dictList);
		list_house_dict.setAdapter(dictAdapter);

		list_house_dict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// The footer position yields a null item, so the null check below makes a tap on
				// the footer do nothing.
				HouseDict houseDict = (HouseDict) adapterView.getAdapter().getItem(position);
				if(houseDict!=null){
					bundle.putString("area", houseDict.getArea());
					bundle.putInt("id", houseDict.getId());
					bundle.putString("name", houseDict.getName());
					intent.putExtra("result", bundle);
					// The caller must check for result code 1001 and read the bundle under the
					// "result" key.
					setResult(1001, intent);
					finish();
				}
			}
		});
		et_house_dict = findViewById(R.id.et_house_dict);
	}

	public void loadHouseDict(String keyWord) {
		RequestParams params = new RequestParams(dataLoader.getServerUrl() + dictUrl);
		params.addParameter("keyWord", keyWord);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				List<HouseDict> found = new Gson().fromJson(result, new TypeToken<List<HouseDict>>() {}.getType());
				dictList.clear();
				dictList.addAll(found);
				dictAdapter.notifyDataSetChanged();
				// Example: three matches show 共找到3个楼盘; an empty reply array shows 没有找到楼盘.
				listFooter.setText(dictList.isEmpty() ? "没有找到楼盘" : "共找到" + dictList.size() + "个楼盘");
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On failure the previous results stay in the list; only the footer text changes.
				listFooter.setText("错误：网络连接失败，请检查网络！");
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
