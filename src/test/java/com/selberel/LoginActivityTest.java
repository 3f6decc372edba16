/*
 * Drives the login screen under Robolectric against the ERP server that AppTestCase starts. The
 * tests cover launch, automatic login from saved values, input checks, server failures, the update
 * prompt and download, the register page and the browser dialog. Each test starts the launcher
 * activity, then waits on the main looper for toasts, dialogs or the next started activity. It
 * then checks the screen texts and the DataLoader config that the login writes. Some tests stop
 * and restart the server to switch between network failure and success.
 */
package com.selberel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selberel.activity.LoginActivity;
import com.selberel.activity.MainIndexActivity;
import com.selberel.activity.NotificationUpdateActivity;
import com.selberel.activity.WebViewActivity;
import com.selberel.utils.DataLoader;
import com.selberel.utils.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.ErpStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {
    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Activity login = startLauncher();
        assertTrue(login instanceof LoginActivity);
        // Before any attempt, login_msg shows the hint about which phone number to use.
        assertEquals("手机号码以ERP系统中员工档案的为准！", text(login, R.id.login_msg));
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        // READ_PHONE_STATE not granted: it is asked for, and the login goes on without the device id
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The telephony shadow refuses as well, so reading the device id fails as it would on a
        // device without the grant.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        DataLoader dataLoader = DataLoader.getInstance(app);
        dataLoader.putConfig("empPhone", "13800000001");
        dataLoader.putConfig("password", MD5.getMD5("123456"));
        Activity login = startLauncher();
        // The saved password appears as eight masking stars, not as its MD5 text.
        assertEquals("********", text(login, R.id.login_code_editText));
        // The permission request is made asynchronously from the login start, so the test waits
        // until it has been recorded.
        waitFor(() -> shadowOf(login).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records requestPermissions as a started activity with the permission-dialog
        // action; taking it off the queue lets next() find MainIndexActivity.
        assertEquals(ASK_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());
        next(login, MainIndexActivity.class);
        // The employee id from the reply is stored as the string "1", beside the name and the
        // store name.
        assertEquals("1", dataLoader.getConfig("userId"));
        assertEquals("王经纪", dataLoader.getConfig("empName"));
        assertEquals("城东店", dataLoader.getConfig("orgName"));
        // After a login from saved values, the stored password is still the MD5 form.
        assertEquals(MD5.getMD5("123456"), dataLoader.getConfig("password"));
        // The session id from the server reply is kept in the config.
        assertTrue(dataLoader.getConfig("JSESSIONID").length() > 0);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldAsksForAccount() throws Exception {
        Activity login = startLauncher();
        ((TextView) login.findViewById(R.id.login_mobile_editText)).setText("13800000001");
        // With the password field empty, the button shows a message and starts nothing.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入帐号和密码！", text(login, R.id.login_msg));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordThenServerDownThenTypedPassword() throws Exception {
        DataLoader.getInstance(app).putConfig("empPhone", "13800000001");
        // A saved password that is not the MD5 of the seed password makes the automatic login
        // fail.
        DataLoader.getInstance(app).putConfig("password", "wrong");
        Activity login = startLauncher();
        // The failed automatic login only shows a toast, leaving the screen open and saving no
        // user id.
        waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(DataLoader.getInstance(app).getConfig("userId"));

        // With the server stopped, the manual login fails to connect, and its message goes into
        // login_msg rather than a toast.
        erp.stop();
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> text(login, R.id.login_msg).startsWith("错误"));
        assertEquals("错误：网络连接错误，请检查网络或重新安装！", text(login, R.id.login_msg));

        // a typed password is kept as its MD5, the form that the next start sends
        erp.start(ErpStandIn.PORT);
        ((TextView) login.findViewById(R.id.login_code_editText)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        next(login, MainIndexActivity.class);
        // After a typed login, the config holds the MD5 of the typed text, not the text itself.
        assertEquals(MD5.getMD5("123456"), DataLoader.getInstance(app).getConfig("password"));
    }

    @Test
    public void serverDown() throws Exception {
        // With no server from the start, the update check fails first and shows an error toast.
        erp.stop();
        Activity login = startLauncher();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("错误："));
        // the update check never allowed the login
        ((TextView) login.findViewById(R.id.login_mobile_editText)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_code_editText)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // Because no update check succeeded, the button refuses to log in and tells the user to
        // check the network or upgrade.
        assertEquals("网络连接错误，请检查网络或升级到最新版本。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        byte[] apk = "new apk".getBytes();
        // A 9.9.apk file in the directory given to the server makes it offer version 9.9, which is
        // newer than the app's 1.0.
        Files.write(new File(apkDir.getRoot(), "9.9.apk").toPath(), apk);
        Activity login = startLauncher();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本1.0，有新版本9.9，是否现在更新？", shadowOf(dialog).getMessage().toString());
        // Agreeing to the update starts NotificationUpdateActivity, with the apk address left in
        // LoginActivity.apkUrl.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity update = next(login, NotificationUpdateActivity.class);
        assertTrue(LoginActivity.apkUrl.endsWith("/apk_update/9.9.apk"));

        // The download runs on its own; once the file is saved, the update activity starts the
        // installer intent.
        waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading through the content resolver shows that the FileProvider URI points at exactly
        // the downloaded bytes.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification remains, the finished download, and onFinished has closed the
        // activity.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(update.isFinishing());
    }

    @Test
    public void cancelOnNewerVersionClosesScreen() throws Exception {
        // Version 1.1 is also newer than 1.0; the one-byte content never matters because the
        // download is refused.
        Files.write(new File(apkDir.getRoot(), "1.1.apk").toPath(), new byte[1]);
        Activity login = startLauncher();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Refusing the update finishes the login screen without opening any other activity.
        waitFor(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerOpensRegisterPage() throws Exception {
        Activity login = startLauncher();
        login.findViewById(R.id.register_button).performClick();
        Activity page = next(login, WebViewActivity.class);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The register button opens WebViewActivity on the server's registration page.
        assertEquals(Constants.SERVER_URL + "/mobile/new-house-user!userRegister.action", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void browserKernelShowsDefaultBrowser() throws Exception {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        browse.addCategory(Intent.CATEGORY_DEFAULT);
        browse.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // A default browser is registered for a plain http view intent, so the package manager
        // resolves one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);
        Activity login = startLauncher();
        login.findViewById(R.id.login_webkit).performClick();
        // The webkit button shows the package name of whatever resolves that http intent.
        assertEquals("包名：org.example.browser", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
