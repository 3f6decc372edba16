/*
 * Lets a user report a customer for a new housing project: pick a project, fill in customer, room
 * type and source, and send it to the server, or switch to a list of their own earlier reports.
 * onCreate binds the views, restores draft values that onPause saved in dataLoader's config, wires
 * the click handlers and colours the required-field stars. Project and contact picks come back
 * through onActivityResult: request code 1000 is the project picker and 110 is the contacts
 * picker. Saving and listing both go through xUtils GET requests to paths under
 * dataLoader.getServerUrl(), and their callbacks update the views.
 */
package com.selberel.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selberel.R;
import com.selberel.adapter.NewHouseBacthAdapter;
import com.selberel.entity.Code;
import com.selberel.entity.NewHouseBatch;
import com.selberel.utils.MyProgressDialog;
import com.selberel.utils.TextViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewHouseBatchActivity extends BaseActivity {
	private TextView tv_newhouse;  // 楼盘
	private Spinner new_house_type_spinner;  // 房型
	private EditText activity_newhouse_name_text;  //客户姓名
	private EditText activity_newhouse_mobile_text;  // 客户电话
	private EditText new_house_remark_text;  // 备注
	private Spinner new_house_source_spinner;  //来源
	private Button new_housebatch_save_button;  // 保存
	private ImageView img_txl;  // 我的通讯录
	private ListView list_my_batch;  //报备
	private MyProgressDialog processDia;
	/**
	 * Server id of the chosen project, sent as "houseDict" on save; set from the picker result as
	 * a decimal string, or restored from config in initData.
	 */
	private String newHouseId ="";  // 楼盘ID
	/**
	 * Replaced wholesale by each "my reports" response; the list adapter is rebuilt around the new
	 * list.
	 */
	private List<NewHouseBatch> list = new ArrayList<NewHouseBatch>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_house_batch);

		// initView must run before initData and event, because both write to or attach listeners
		// on the views it looks up.
		initView();
		initData();
		event();
		drawRedStarId();
	}


	private void initView() {
		tv_newhouse = findViewById(R.id.tv_newhouse);
		new_house_type_spinner = findViewById(R.id.new_house_type_spinner);
		activity_newhouse_name_text = findViewById(R.id.activity_newhouse_name_text);
		activity_newhouse_mobile_text = findViewById(R.id.activity_newhouse_mobile_text);
		new_house_remark_text = findViewById(R.id.new_house_remark_text);
		new_house_source_spinner = findViewById(R.id.new_house_source_spinner);
		new_housebatch_save_button = findViewById(R.id.new_housebatch_save_button);
		img_txl = findViewById(R.id.img_txl);
		list_my_batch = findViewById(R.id.list_my_batch);
		// Both spinners start at position 0, the placeholder, which validate rejects until the
		// user picks a real entry.
		new_house_type_spinner.setAdapter(codeAdapter(R.array.house_types));
		new_house_source_spinner.setAdapter(codeAdapter(R.array.house_sources));
	}

	/**
	 * Spinner items from a string array; an item's position is its id, so "请选择" is 0.
	 */
	private ArrayAdapter<Code> codeAdapter(int arrayId) {
		// ArrayAdapter shows each Code through its toString(), while the save request reads the
		// item's id.
		ArrayAdapter<Code> adapter = new ArrayAdapter<Code>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String[] names = getResources().getStringArray(arrayId);
		for (int i = 0; i < names.length; i++) {
			// Position and id stay equal: with names {"请选择", "一室", "两室"}, "两室" gets id 2.
			adapter.add(new Code(i, names[i]));
		}
		return adapter;
	}

	private void event() {
		//返回
		findViewById(R.id.ll_title_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择楼盘
		findViewById(R.id.house_loupan_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewHouseBatchActivity.this, HouseDictFindActivity.class);
				// The picker receives the list endpoint as a relative path, which it is expected
				// to append to the server address.
				intent.putExtra("url", "/mobile/new-house-dict!getNewHouseDictList.action");
				// Answered in onActivityResult, which accepts this request only with result code
				// 1001.
				startActivityForResult(intent, 1000);
			}
		});
		// 联系人
		img_txl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] item = new String[]{"我的客源","我的通讯录"};
				new AlertDialog.Builder(v.getContext()).setItems(item,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which){
						// The choice is made by comparing the tapped label text, so both branches
						// depend on the two strings in item.
						if("我的客源".equals(item[which])){
							Intent intent = new Intent(v.getContext(), CustomerActivity.class);
							intent.putExtra("type","customer");
							intent.putExtra("index", 3);
							intent.putExtra("newHouse",1);
							// Started without a result request, so nothing from CustomerActivity
							// is written back into this form here.
							startActivity(intent);
						}else if(ContextCompat.checkSelfPermission(NewHouseBatchActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
							// The phones query in onActivityResult needs READ_CONTACTS; the contacts
							// open once it is granted, in onRequestPermissionsResult.
							ActivityCompat.requestPermissions(NewHouseBatchActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 110);
						}else{
							//通讯录
							Intent i = new Intent();
							i.setAction(Intent.ACTION_PICK);
							i.setData(ContactsContract.Contacts.CONTENT_URI);
							startActivityForResult(i, 110);
						}
					}
				}).show().setCanceledOnTouchOutside(true);
			}
		});
		//新增保存
		new_housebatch_save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validate()){
					// A new dialog is made for each save; onFinished dismisses it whether the
					// request succeeded or failed.
					processDia = new MyProgressDialog(NewHouseBatchActivity.this, "正在加载中...",R.drawable.loading);
					processDia.show();
					//新增保存
					String url = dataLoader.getServerUrl() + "/mobile/new-house!edit.action";
					RequestParams params = new RequestParams(url);
					// The spinner position goes out as a string, e.g. the third room type is sent
					// as "2".
					params.addParameter("room",""+((Code)new_house_type_spinner.getSelectedItem()).getId());
					params.addParameter("source", ""+((Code)new_house_source_spinner.getSelectedItem()).getId());
					params.addParameter("name", activity_newhouse_name_text.getText().toString());
					params.addParameter("phone", activity_newhouse_mobile_text.getText().toString());
					params.addParameter("remark", new_house_remark_text.getText().toString());
					params.addParameter("houseDict",newHouseId);
					Log.i("params",params.toString());
					// The reply is expected to be a JSON object with a "Msg" field, which is shown
					// as a toast.
					x.http().get(params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							JSONObject obj;
							try {
								// A reply that is not a JSON object or has no "Msg" throws
								// JSONException, which is only logged, so the user sees no
								// message.
								obj = new JSONObject(result);
								if(obj!=null&&!"".equals(obj)){
									Toast.makeText(NewHouseBatchActivity.this, obj.getString("Msg"),
											Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(NewHouseBatchActivity.this, obj.getString("Msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Toast.makeText(NewHouseBatchActivity.this, "错误：网络连接失败，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancelled(CancelledException cex) {

						}

						@Override
						public void onFinished() {
							processDia.dismiss();
						}
					});
				}
			}
		});
		// 报备切换
		findViewById(R.id.tv_batch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tab and "my reports" flip the same four views in opposite ways, so the form
				// and the report list are never shown together.
				findViewById(R.id.sl_batch).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_my_feedback_).setVisibility(View.GONE);
				findViewById(R.id.tv_feedback_).setVisibility(View.VISIBLE);
				list_my_batch.setVisibility(View.GONE);
			}
		});
		// 我的报备
		findViewById(R.id.tv_my_batch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.sl_batch).setVisibility(View.GONE);
				findViewById(R.id.tv_feedback_).setVisibility(View.GONE);
				findViewById(R.id.tv_my_feedback_).setVisibility(View.VISIBLE);
				//我的报备
				list_my_batch.setVisibility(View.VISIBLE);
				// Each tap on "my reports" fetches the list again for the user id stored in
				// config.
				String url = dataLoader.getServerUrl() + "/mobile/new-house!getSelfReportList.action";
				RequestParams params = new RequestParams(url);
				params.addParameter("userId", dataLoader.getConfig("userId"));
				x.http().get(params, new Callback.CacheCallback<String>() {
					@Override
					public void onSuccess(String result) {
						// Dates in the reply must use this pattern to map onto NewHouseBatch's
						// date fields.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						try {
							// If parsing fails the exception is logged and the adapter that was
							// already set stays in place.
							list = gson.fromJson(result, new TypeToken<List<NewHouseBatch>>() {}.getType());
							NewHouseBacthAdapter adapter = new NewHouseBacthAdapter(NewHouseBatchActivity.this, list);
							list_my_batch.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(NewHouseBatchActivity.this, "错误：网络连接失败，请检查网络！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}

					@Override
					public boolean onCache(String s) {
						return false;
					}
				});

			}
		});
		// 点击item
		list_my_batch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from the item the adapter holds at that position, so the detail
				// screen gets the id of the row that was tapped.
				Integer idnewhouse = ((NewHouseBatch)(parent.getAdapter().getItem(position))).getId();
				Intent intent = new Intent(NewHouseBatchActivity.this, NewHouseBatchDetailsActivity.class);
				intent.putExtra("id",idnewhouse);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The chosen project, its label and the remark are saved on every pause, so initData can
		// put them back if the activity is created again.
		dataLoader.putConfig("newHouseId", newHouseId);
		dataLoader.putConfig("tv_newhouse", tv_newhouse.getText().toString());
		dataLoader.putConfig("new_house_remark_text", new_house_remark_text.getText().toString());
	}
	private void initData() {
		// 数据回显
		tv_newhouse.setText(dataLoader.getConfig("tv_newhouse"));
		dataLoader.putConfig("tv_newhouse","");
		newHouseId = dataLoader.getConfig("newHouseId");
		dataLoader.putConfig("newHouseId", "");
		new_house_remark_text.setText(dataLoader.getConfig("new_house_remark_text"));
		dataLoader.putConfig("new_house_remark_text", "");

	}

	/**
	 * 获取手机号码
	 */
	public void getPhoneNumber(Integer id) {
		// Looks up a customer's phone number by id and fills it into the phone field.
		final String url = dataLoader.getServerUrl() + "/mobile/customer!getPhoneNumber.action";
		RequestParams params = new RequestParams(url);
		params.addParameter("id", id + "");
		x.http().get(params,new Callback.CacheCallback<String>(){
			@Override
			public void onSuccess(String result) {
				Gson gson = new GsonBuilder().create();
				// Read as a plain Map, so a JSON boolean true and the string "true" both give
				// "true" in the check below.
				Map<String,Object> map = gson.fromJson(result, Map.class);
				if(map!=null){
					if("true".equals(map.get("result").toString())){
						activity_newhouse_mobile_text.setText(map.get("phoneNumber").toString());
						// An empty number from the server is replaced by "无号码" so that the field
						// is never left blank.
						if(activity_newhouse_mobile_text.length()==0){
							activity_newhouse_mobile_text.setText("无号码");
						}
					}else{
						Toast.makeText(getApplicationContext(), map.get("msg").toString(),
								Toast.LENGTH_SHORT ).show();
					}

				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public boolean onCache(String s) {
				return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//楼盘
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns a bundle "result" with id, name and area; for id 15, name "A" and
		// area "B" this sets newHouseId to "15" and the label to "A | B". A missing id becomes
		// "0".
		if (requestCode == 1000 && resultCode == 1001) {
			Bundle result_value = data.getExtras().getBundle("result");
			Log.i("result_value",result_value.toString());
			tv_newhouse.setText("");
			newHouseId = "" + result_value.getInt("id", 0);
			tv_newhouse.setText(result_value.getString("name") + " | " + result_value.getString("area"));
		}
		// Contact picks are handled only when the picker returns RESULT_OK; a cancelled pick falls
		// through to the final super call.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case 110:
						// 选择联系人放回
						if (data != null) {
							String phoneNumber = null;
							String name = null;
							Uri contactData = data.getData();
							if (contactData != null) {
								// Only the first row of the picked contact URI is read, for its
								// name, phone flag and id.
								Cursor cursor = managedQuery(contactData, null, null, null, null);
								if (cursor.moveToFirst()) {
									name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
									String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
									String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
									// HAS_PHONE_NUMBER is "1" when the contact has at least one
									// number; only then are the contact's phone rows queried.
									if (hasPhone.equalsIgnoreCase("1")) {
										hasPhone = "true";
									} else {
										hasPhone = "false";
									}
									if (Boolean.parseBoolean(hasPhone)) {
										Cursor phones = getContentResolver().query(
												ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
										// Every phone row overwrites phoneNumber, so a contact
										// with several numbers fills in the last one returned.
										while (phones.moveToNext()) {
											phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
											setTitle(phoneNumber);
										}
										phones.close();
									}
								}
								// Written even when nothing was found, in which case the fields
								// receive null.
								activity_newhouse_name_text.setText(name);
								activity_newhouse_mobile_text.setText(phoneNumber);
								super.onActivityResult(requestCode, resultCode, data);
								return;
							}
						}
						return;
					default:
						super.onActivityResult(requestCode, resultCode, data);
						return;
				}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant array can be empty when the request is interrupted, so its length is checked
		// before reading the first entry.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// The same request code 110 is used as for a pick started from the dialog, so
			// onActivityResult handles both in the same way.
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 110);
		}
	}

	private void drawRedStarId(){
		// These labels mark required fields; the star in each label is coloured red.
		drawRedStar(findViewById(R.id.activity_tv_username));
		drawRedStar(findViewById(R.id.activity_tv_mobile));
		drawRedStar(findViewById(R.id.tv_loupan));
		drawRedStar(findViewById(R.id.tv_hx));
		drawRedStar(findViewById(R.id.tv_source_trade));
	}

	private void drawRedStar(TextView tv){
		if(tv!=null){
			// Only the first "*" is coloured: for "*客户姓名" the index is 0, so characters 0 to 1
			// turn red.
			int index = tv.getText().toString().indexOf("*");
			TextViewUtil.setPartTextColor(tv,tv.getText().toString(),index,index+1,getResources().getColor(R.color.red));
		}
	}

	/**
	 * 判断信息是否填写是否为空
	 */
	private Boolean validate() {
		// The checks run in screen order and only the first failing field shows a toast, so the
		// user fixes one field at a time.
		Boolean valid = true;
		if(activity_newhouse_name_text.getText().length()==0){
			Toast.makeText(getApplicationContext(), "请输入客户姓名",
					Toast.LENGTH_SHORT ).show();
			valid = false;
		}else if(activity_newhouse_mobile_text.getText().length()==0){
			Toast.makeText(getApplicationContext(), "请输入客户电话",
					Toast.LENGTH_SHORT ).show();
			valid = false;
		}else if(tv_newhouse.getText().length()==0){
			Toast.makeText(getApplicationContext(), "请选择楼盘",
					Toast.LENGTH_SHORT ).show();
			valid = false;
		}else if(new_house_type_spinner.getSelectedItemPosition()==0){
			Toast.makeText(getApplicationContext(), "请选择房型",
					Toast.LENGTH_SHORT ).show();
			valid = false;
		}else if(new_house_source_spinner.getSelectedItemPosition()==0){
			Toast.makeText(getApplicationContext(), "请选择来源",
					Toast.LENGTH_SHORT ).show();
			valid = false;
		}

		return valid;
	}
}
