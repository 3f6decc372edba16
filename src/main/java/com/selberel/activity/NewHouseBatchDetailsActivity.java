/*
 * Shows the details of one report fetched from the server, and offers SMS, call and QR-code
 * actions on it. onCreate binds the views, then initData reads the "id" extra and, when it is
 * nonzero, posts it to getReportMsg. The JSON reply fills the text views, stores the customer
 * phone in phoneNumber, and its "state" picks which progress step is coloured. event wires the
 * controls: the SMS and call buttons use phoneNumber, while the ll_daikan_ok row posts the same id
 * to sendMsg and shows the returned "msg" as a QR code when the reply's state is "1". A call
 * without CALL_PHONE permission requests it with code 1, and onRequestPermissionsResult repeats
 * the click once it is granted.
 */
package com.selberel.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selberel.R;
import com.selberel.entity.NewHouseBatch;
import com.selberel.utils.CreateQRImage;
import com.selberel.utils.DataLoader;
import com.selberel.utils.TextViewUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewHouseBatchDetailsActivity extends BaseActivity {

    private DataLoader dataLoader;
    private NewHouseBatch newHouse;
    private String phoneNumber = "";
    /**
     * Report id taken from the launching Intent, boxed from an int; 0 when the extra is absent, in
     * which case initData sends nothing, though the ll_daikan_ok click still posts "0".
     */
    private Integer id;
    private Button btn_d_msg;
    private Button btn_new_d_call;
    private TextView tv_bacth_d_name, tv_batch_d_phone, tv_batch_bagin_time, tv_batch_ok_time, tv_d_zhiye, tv_d_anchang
            , tv_batch_newhoume, tv_source, tv_loupan, tv_d_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById below searches this
        // content.
        setContentView(R.layout.activity_newhouse_bacth_details);
        // dataLoader supplies the server base URL that initData and the ll_daikan_ok click build
        // their request URLs from.
        dataLoader = DataLoader.getInstance(this);
        // initView must run first: the request callbacks write into these view fields, and event
        // uses btn_d_msg and btn_new_d_call.
        initView();
        initData();
        event();
    }


    private void initView() {
        tv_bacth_d_name = findViewById(R.id.tv_bacth_d_name);
        tv_batch_d_phone = findViewById(R.id.tv_batch_d_phone);
        btn_d_msg = findViewById(R.id.btn_d_msg);
        btn_new_d_call = findViewById(R.id.btn_new_d_call);
        tv_batch_bagin_time = findViewById(R.id.tv_batch_bagin_time);
        tv_batch_ok_time = findViewById(R.id.tv_batch_ok_time);
        tv_d_zhiye = findViewById(R.id.tv_d_zhiye);
        tv_d_anchang = findViewById(R.id.tv_d_anchang);
        tv_batch_newhoume = findViewById(R.id.tv_batch_newhoume);
        tv_source = findViewById(R.id.tv_source);
        tv_loupan = findViewById(R.id.tv_loupan);
        tv_d_remark = findViewById(R.id.tv_d_remark);

    }

    private void initData() {
        // getIntExtra returns the default 0 when the extra is missing; the unboxed comparison
        // below then skips the request entirely.
        id = getIntent().getIntExtra("id", 0);
        if (id != 0) {
            String url = dataLoader.getServerUrl() + "/mobile/new-house!getReportMsg.action";
            RequestParams params = new RequestParams(url);
            // The id is sent as a string form parameter, so id 42 becomes "42".
            params.addParameter("id", id + "");
            // The request is asynchronous; the views keep their layout text until onSuccess or
            // onError runs.
            x.http().post(params, new Callback.CacheCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    try {
                        // The JSONObject constructor throws on text that is not a JSON object,
                        // which lands in the catch below and shows the failure toast.
                        JSONObject obj = new JSONObject(s);
                        if ("".equals(obj) || obj == null) {
                            Toast.makeText(NewHouseBatchDetailsActivity.this, "获取详情失败！", Toast.LENGTH_SHORT).show();

                        } else {

                            // getString throws when a key is missing, so one absent field stops
                            // the remaining setText calls and reaches the catch; fields set before
                            // it keep their new text.
                            phoneNumber = obj.getString("customerPhone");
                            tv_batch_d_phone.setText(phoneNumber);
                            tv_bacth_d_name.setText(obj.getString("customerName"));
                            // The house type gets a 房 suffix, so "3" is shown as "3房".
                            tv_batch_newhoume.setText(obj.getString("houseType") + "房");
                            tv_source.setText(obj.getString("source"));
                            tv_batch_bagin_time.setText(obj.getString("reportDate"));
                            tv_batch_ok_time.setText(obj.getString("okTime"));
                            tv_d_zhiye.setText(obj.getString("reportUser"));
                            tv_d_anchang.setText(obj.getString("fieldUser"));
                            tv_loupan.setText(obj.getString("houseName"));
                            tv_d_remark.setText(obj.getString("remark"));
                            String state = obj.getString("state");
                            // State "0" only shows a toast, "1" and "2" both mark the tv_baobei
                            // step, and "3" to "5" each mark their own step; any other value
                            // colours nothing.
                            switch (state) {

                                case "0":
                                    Toast.makeText(NewHouseBatchDetailsActivity.this, "无效报备！", Toast.LENGTH_SHORT).show();
                                    break;
                                case "1":
                                    // drawRedStar colours only the ● inside the step label, while
                                    // the matching tv_t_ title turns wholly yellow.
                                    drawRedStar(findViewById(R.id.tv_baobei));
                                    ((TextView) findViewById(R.id.tv_t_baobei)).setTextColor(getResources().
                                            getColor(R.color.yellow));
                                    break;
                                case "2":
                                    drawRedStar(findViewById(R.id.tv_baobei));
                                    ((TextView) findViewById(R.id.tv_t_baobei)).setTextColor(getResources().
                                            getColor(R.color.yellow));
                                    break;
                                case "3":
                                    drawRedStar(findViewById(R.id.tv_rengou));
                                    ((TextView) findViewById(R.id.tv_t_rengou)).setTextColor(getResources().
                                            getColor(R.color.yellow));
                                    break;
                                case "4":
                                    drawRedStar(findViewById(R.id.tv_jieyong));
                                    ((TextView) findViewById(R.id.tv_t_jieyong)).setTextColor(getResources().
                                            getColor(R.color.yellow));
                                    break;
                                case "5":
                                    drawRedStar(findViewById(R.id.tv_diakan));
                                    ((TextView) findViewById(R.id.tv_t_diakan)).setTextColor(getResources().
                                            getColor(R.color.yellow));
                                    break;

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any JSON or field error shows the same message as an empty reply, so the
                        // two cases cannot be told apart on screen.
                        Toast.makeText(NewHouseBatchDetailsActivity.this, "获取详情失败！", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A network failure only shows a toast; the views keep their layout defaults
                    // and phoneNumber stays empty.
                    Toast.makeText(NewHouseBatchDetailsActivity.this, "错误！", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public boolean onCache(String s) {
                    // Returning false means a cached reply is not accepted in place of the network
                    // result.
                    return false;
                }
            });

        }
    }

    /**
     * 给指定文字中的●标记着色
     *
     * @param tv
     */
    private void drawRedStar(TextView tv) {
        // A missing view is skipped, since findViewById returns null when the id is absent from
        // the layout.
        if (null != tv) {
            // indexOf gives the position of the first ●; for the text "ab●" it is 2, so the range
            // 2 to 3 colours just that one character.
            int index = tv.getText().toString().indexOf("●");
            TextViewUtil.setPartTextColor(tv, tv.getText().toString(), index, index
                    + 1, getResources().getColor(R.color.yellow));
        }
    }

    private void event() {
        // The title's return icon simply closes this screen.
        findViewById(R.id.img_batch_title_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // phoneNumber is set only once the detail request succeeds, so the SMS and call buttons
        // use whatever value it holds at click time, empty until then.
        btn_d_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "有最新消息";
                // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the customer,
                // and sms_body pre-fills the text without sending it.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                intent.putExtra("sms_body", message);
                startActivity(intent);

            }
        });

        btn_new_d_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the CALL_PHONE permission. Until it is granted it is asked for, and the call
                // follows the grant in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(NewHouseBatchDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is not checked in onRequestPermissionsResult, so any granted
                    // first result re-runs this click.
                    ActivityCompat.requestPermissions(NewHouseBatchDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    // Returning here keeps the call from starting before the permission result
                    // arrives.
                    return;
                }
                Intent intentPhone = new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNumber));
                startActivity(intentPhone);

            }
        });

        // This click reuses the report id from initData and asks the server for a code to show as
        // a QR image.
        findViewById(R.id.ll_daikan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = dataLoader.getServerUrl() + "/mobile/new-house!sendMsg.action";
                RequestParams params = new RequestParams(url);
                params.addParameter("id", id + "");
                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            // Only state "1" counts as success; any other state shows the server's
                            // "msg" text as a toast instead.
                            if (obj == null || "".equals(obj)) {
                                Toast.makeText(NewHouseBatchDetailsActivity.this, "获取信息失败！", Toast.LENGTH_SHORT).show();
                            } else if (!"1".equals(obj.getString("state"))) {
                                Toast.makeText(NewHouseBatchDetailsActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();

                            } else {
                                Log.i("========erwei==========", s);
                                // The dialog is shown before its window content is replaced,
                                // because AlertDialog installs its own content when it is first
                                // shown and would overwrite an earlier setContentView.
                                final AlertDialog alertDialog = new AlertDialog.Builder(NewHouseBatchDetailsActivity.this).create();
                                alertDialog.show();
                                Window window = alertDialog.getWindow();
                                window.setContentView(R.layout.dialog_erwema);
                                ImageView mCreateView = window.findViewById(R.id.iv_result);

                                // The server's "msg" string is encoded as a 500 by 500 pixel QR
                                // bitmap.
                                mCreateView.setImageBitmap(CreateQRImage.createQRImage(obj.getString("msg"), 500, 500));
                                Button ll_btn = window.findViewById(R.id.btn_know);
                                ll_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });

                            }


                        } catch (Exception e) {
                            // Parse errors here are only printed; the user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // The toast appends the throwable's string form to the error prefix.
                        Toast.makeText(NewHouseBatchDetailsActivity.this, "错误：" + throwable, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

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

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, does nothing; a grant
        // replays the call button's click, which now passes the permission check.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            btn_new_d_call.performClick();
        }
    }
}
