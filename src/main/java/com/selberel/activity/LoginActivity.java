/*
 * Login screen that checks for an app update first and only then lets the user sign in. On create
 * it stores the server base address in config, fills the form from saved credentials and posts the
 * current version to the update endpoint. If the server offers a newer version, a dialog offers
 * the update. Otherwise newestVersion is set and, when both fields are filled, the screen presses
 * the login button itself. startLogin posts the phone number, the MD5 password, device data and
 * version info. On success it saves the session cookie and employee data to config before opening
 * the main page.
 */
package com.selberel.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selberel.Constants;
import com.selberel.MyApplication;
import com.selberel.R;
import com.selberel.entity.Employee;
import com.selberel.utils.MD5;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class LoginActivity extends BaseActivity {

    private TextView userName;
    private TextView password;
    View ll_login;
    private Button login_btn;
    private Button register_btn;
    private TextView loginMsg;
    /**
     * Stays false until checkUpdate finds no newer version. startLogin refuses to send anything
     * while it is false, so a failed or pending update check blocks login.
     */
    private boolean newestVersion = false;//是否最新版
    private boolean allowLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the base address into config on every start, before any request below is built.
        dataLoader.putConfig("serverUrl", Constants.SERVER_URL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//版本4.4及以上
            Window window = getWindow();
            // A translucent status bar lets the layout draw underneath it, so the title is padded
            // by the status bar height below to keep it visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View main = findViewById(R.id.login_title);
            main.setPadding(main.getPaddingLeft(), main.getPaddingTop() + getStatusBarHeight(), main.getPaddingRight(), main.getPaddingBottom());
        }
        initUI();//初始化控件
        listener();

        // With saved credentials, the phone field shows the saved phone and the password field
        // shows an eight-asterisk mask. startLogin and putEmployee treat that mask as "use the
        // stored hash".
        if (dataLoader.getConfig("userName") != null &&
                dataLoader.getConfig("password") != null) {
            userName.setText(dataLoader.getConfig("empPhone"));
            password.setText("********");
        }
        ll_login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the background hides the soft keyboard; the return value reports whether
                // the touch was consumed.
                return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
        // false selects the silent check: when no update exists it unlocks login and may
        // auto-submit, instead of showing a toast.
        checkUpdate(false);//检查更新
    }

    private void initUI() {
        userName = findViewById(R.id.login_mobile_editText);
        password = findViewById(R.id.login_code_editText);
        login_btn = findViewById(R.id.login_button);
        loginMsg = findViewById(R.id.login_msg);
        ll_login = findViewById(R.id.ll_login);
        register_btn = findViewById(R.id.register_button);

        TextView login_webkit = findViewById(R.id.login_webkit);

        if (dataLoader.getConfig("empPhone") != null) {
            userName.setText(dataLoader.getConfig("empPhone"));
        }
        if (dataLoader.getConfig("password") != null) {
            password.setText("********");
        }
        // Fixed hint telling the user that the phone number must match the employee record on the
        // server.
        loginMsg.setText("手机号码以ERP系统中员工档案的为准！");
        //获取浏览器内核
        login_webkit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityInfo an = getBrowserApp(LoginActivity.this);
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("浏览器内核查看")
                        .setMessage("包名：" + an.packageName)
                        .setPositiveButton("确定", null).show();
            }
        });
    }

    /**
     * 获得默认浏览器的信息
     */
    public ActivityInfo getBrowserApp(Context context) {
        // Resolves which activity would open a plain http link. With MATCH_DEFAULT_ONLY the first
        // match is returned, and null is returned when nothing matches.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("http://");
        intent.setDataAndType(uri, null);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return list.get(0).activityInfo;
        }
        return null;
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimen id by reflection, then converts it to
        // pixels. Any failure leaves 0, so no extra padding is added.
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * 登陆点击事件
     */
    public void listener() {
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; the masked password counts as filled.
                if (userName.getText().length() > 0 && password.getText().length() > 0) {
                    startLogin();
                } else {
                    loginMsg.setText("请输入帐号和密码！");
                }
            }
        });
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", Constants.SERVER_URL + "/mobile/new-house-user!userRegister.action");
                startActivity(intent);
            }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard hides it and calls startLogin directly; startLogin
                // still checks the field lengths itself.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 隐藏键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (inputMethodManager != null && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    startLogin();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 监测账户在web端是否登陆
     */
    public void checkLogin() {
        // Sends the form values to the home page. If config already marks the user online, it
        // saves them and opens the main page; otherwise it falls back to startLogin.
        String checkUrl = dataLoader.getServerUrl() + "/home.action";
        RequestParams requestParams = new RequestParams(checkUrl);
        requestParams.addParameter("userName", userName.getText().toString());
        requestParams.addParameter("password", password.getText().toString());
        x.http().get(requestParams, new Callback.CommonCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (dataLoader.config.getBoolean(Constants.ONLINE, false)) {
                    intoMainActivity();
                    dataLoader.putConfig("empPhone", userName.getText().toString());
                    dataLoader.putConfig("password", password.getText().toString());
                    finish();
                } else {
                    startLogin();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loginMsg.setText("错误：网络连接失败，请检查网络！");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * 开始登陆
     */
    public void startLogin() {
        // Gate set by checkUpdate. Until the version check has succeeded with no newer version,
        // every login attempt ends at this toast.
        if (!newestVersion) {
            Toast.makeText(LoginActivity.this, "网络连接错误，请检查网络或升级到最新版本。", Toast.LENGTH_SHORT).show();
            return;
        }
        // Spaces are stripped and written back to the field, so "123 4567" is sent and shown as
        // "1234567".
        userName.setText(userName.getText().toString().replaceAll(" ", ""));
        if (userName.length() != 0 && password.length() != 0) {
            String url = dataLoader.getServerUrl() + "/mLogin";
            RequestParams requestParams = new RequestParams(url);
            requestParams.addParameter("companyId", dataLoader.getConfig("companyId"));
            requestParams.addParameter("m", userName.getText().toString());
            // The mask means the field was filled from config, so the stored hash is sent
            // unchanged; typed text is hashed with MD5 here first.
            if (password.getText().toString().equals("********")) {
                requestParams.addParameter("p", dataLoader.getConfig("password"));
            } else {
                requestParams.addParameter("p", MD5.getMD5(password.getText().toString()));
            }

            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // 设备号和本机号码要READ_PHONE_STATE权限，未授予时先申请，本次登录不带
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                requestParams.addParameter("device_id", tm.getDeviceId());

                requestParams.addParameter("phone_number", tm.getLine1Number());
            } else {
                // Request code 1 asks for the permission; the dialog's answer only affects later
                // login attempts.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
            // Version in the form "versionName vversionCode", or null if the package lookup
            // failed.
            requestParams.addParameter("version", getVersionInfo());
            // Example value: "MAKER MODEL,sdk28,android9".
            requestParams.addParameter("system_info", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ",sdk" + android.os.Build.VERSION.SDK + ",android" + android.os.Build.VERSION.RELEASE);

            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The button stays disabled while the reply is handled. After a refusal it
                    // comes back after a delay, so the user cannot resend at once; on success the
                    // page closes.
                    login_btn.setEnabled(false);
                    // Empty or error-prefixed replies are shown as a toast with the "error:"
                    // prefix removed, so "error:bad password" shows "bad password". The button
                    // returns after 3 seconds.
                    if (TextUtils.isEmpty(s) || s.startsWith("error")) {
                        String msg = s.replace("error:", "");
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                login_btn.setEnabled(true);
                            }
                        }, 3000);
                    } else {
                        try {
                            JSONObject object = new JSONObject(s);
                            String state = object.getString("state");
                            // State "0" means success. Any other state shows the server's msg and
                            // re-enables the button after 2 seconds.
                            if ("0".equals(state)) {
                                DbCookieStore ck = DbCookieStore.INSTANCE;
                                List<HttpCookie> cookies = ck.getCookies();
                                // Scans the cookies xUtils has stored and copies the JSESSIONID
                                // value into config under the same name.
                                for (int i = 0; i < cookies.size(); i++) {
                                    HttpCookie cookie = cookies.get(i);
                                    String name = cookie.getName();
                                    if (name != null && name.equals("JSESSIONID")) {
                                        dataLoader.putConfig("JSESSIONID", cookie.getValue());
                                    }
                                }
                                // The same reply is read twice: Gson fills an Employee for
                                // putEmployee, which commits first, then the putConfig calls below
                                // set some of the same keys from the JSONObject.
                                putEmployee(new Gson().fromJson(s, Employee.class));
                                dataLoader.putConfig("empPhone", userName.getText().toString());
                                dataLoader.putConfig("empName", object.getString("name"));
                                dataLoader.putConfig("orgName", object.getString("orgName"));
                                dataLoader.putConfig("cityId", object.getString("cityId"));
                                intoMainActivity();//进入首页
                                // The success message still comes from the server's msg field, so
                                // a reply without msg also lands in the catch below.
                                Toast.makeText(LoginActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        login_btn.setEnabled(true);
                                    }
                                }, 2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "错误：" + e.getMessage() + "!", Toast.LENGTH_SHORT).show();
                            login_btn.setEnabled(true);
                        }
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // The message is written to loginMsg and also shown as a toast built from that
                    // same text.
                    loginMsg.setText("错误：网络连接错误，请检查网络或重新安装！");
                    Toast.makeText(LoginActivity.this, loginMsg.getText(), Toast.LENGTH_SHORT).show();
                    login_btn.setEnabled(true);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Builds "versionName vversionCode", for example "1.2 v12". Any failure leaves the result
     * null.
     */
    private String getVersionInfo() {
        String version = null;
        try {
            PackageManager mPackageManager = getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            version = (mPackageInfo.versionName + " " + "v" + mPackageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Opens the main page and closes this one, so Back does not return to login.
     */
    private void intoMainActivity() {
        Intent i = new Intent(this, MainIndexActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Set to the full download address of the offered APK when the user accepts the update; being
     * static, it outlives this activity instance.
     */
    public static String apkUrl = "";

    /**
     * Writes the employee profile into config in one commit. The password hash is replaced only
     * when the field holds newly typed text; with the mask shown, the stored hash is kept.
     */
    public void putEmployee(Employee emp) {
        SharedPreferences.Editor edit = dataLoader.config.edit();

        edit.putString("userId", emp.getId() + "");//编辑并保存员工的信息
        edit.putString("empPhone", emp.getPhone());
        if (!"********".equals(password.getText().toString())) {
            edit.putString("password", MD5.getMD5(password.getText().toString()));
        }
        edit.putString("empName", emp.getName());
        edit.putString("photoPath", emp.getPhotoPath());
        edit.putString("orgName", emp.getOrgName());
        edit.putString("posName", emp.getPosName());
        // All values are stored as strings, so the numeric id above is converted by concatenating
        // an empty string.
        edit.putString("cityId", emp.getCityId());

        edit.putString("cityName", emp.getCityName());
        edit.putString("permissions", emp.getPermissions());
        edit.putString("businessId", emp.getBusinessId());
        edit.putString("areaId", emp.getAreaId());
        edit.putString("partId", emp.getPartId());
        // commit writes synchronously, so the values are saved before the caller continues to the
        // main page.
        edit.commit();
    }

    /**
     * Returns versionName alone, or an empty string if the lookup fails. This is the form sent to
     * the update check and compared with the server's version.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {

        }

        return version;
    }

    /**
     * Posts the current versionName; the server replies with an APK file name or "0". A newer
     * version opens a dialog that cannot be dismissed without a choice; otherwise tip decides
     * between a toast and unlocking login.
     */
    private void checkUpdate(Boolean tip) {
        final String version = getVersionName();
        final String url = dataLoader.getServerUrl() + "/apkUpdate";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addParameter("type", "android");
        requestParams.addParameter("version", version);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String s) {
                // Example: the reply " 1.3.0.apk " becomes "1.3.0". replaceAll takes a regex, so
                // the dot matches any single character before "apk".
                String serviceVersion = s.trim().replaceAll(".apk", "");
                // "0" means the server has nothing to offer. Only a strictly greater version opens
                // the dialog, so an equal or older server version counts as newest.
                if (!"0".equals(serviceVersion)
                        && compareVersion(serviceVersion, version) > 0) {
                    AlertDialog mDialog = new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage(
                                    "当前版本" + version + "，有新版本" + serviceVersion + "，是否现在更新？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Full address of the file the server named, for
                                            // example the server address plus
                                            // "/apk_update/1.3.0.apk".
                                            apkUrl = dataLoader.getServerUrl() + "/apk_update/" + s.trim();
                                            Intent it = new Intent(LoginActivity.this, NotificationUpdateActivity.class);
                                            it.putExtra("url", url);
                                            startActivity(it);
                                            MyApplication.setDownload(true);//将已下载标记设置true
                                            // Clears the welcome entry in config and marks the
                                            // download as started before the update page runs.
                                            dataLoader.putConfig("welcome", "");//设置欢迎页面为空
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Declining the update closes the login page, so this
                                            // version cannot go on to sign in.
                                            finish();
                                        }
                                    }).create();
                    mDialog.show();
                } else {

                    if (tip) {
                        Toast.makeText(LoginActivity.this, "当前版本" + version + "，是最新版本！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the silent check (tip false) unlocks login; a manual check with tip
                        // true just reports the result.
                        newestVersion = true;
                        if (userName.getText().length() > 0 &&
                                password.getText().length() > 0) {
                            // Auto-submits when both fields are already filled, for example from
                            // saved credentials, going through the same empty-field check as a
                            // tap.
                            login_btn.callOnClick();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // After a failed check newestVersion stays false, so startLogin keeps refusing
                // until a later check succeeds.
                Toast.makeText(LoginActivity.this, "错误：" + throwable.getMessage() + "!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Compares dotted versions segment by segment. A positive result means version1 is newer, a
     * negative one means it is older, and a null argument counts as equal.
     */
    public int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return 0;

        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;

        // 先比较各段长度，再按字符串比较
        while (idx < minLength
                && (diff = versionArr1[idx].length()
                - versionArr2[idx].length()) == 0
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {
            ++idx;
        }
        // If all shared segments match, the side with more segments is newer: "1.2.1" against
        // "1.2" gives 3 - 2 = 1.
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }

}
