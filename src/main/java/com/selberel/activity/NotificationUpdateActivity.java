/*
 * Downloads an APK from the address that LoginActivity left in its static apkUrl, shows the
 * progress in one ongoing notification, and hands the saved file to the system installer. The
 * activity sets no layout. onCreate prepares the channel and a single builder, then one xUtils
 * ProgressCallback moves the notification through its started, loading and done states. The
 * manager and builder are shared by every callback, and each update reuses NOTIFICATION_ID so it
 * replaces the previous one. onFinished closes the activity after success or error.
 */
package com.selberel.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the new apk (LoginActivity.apkUrl) with its progress in a notification, then opens
 * the installer on it.
 */
public class NotificationUpdateActivity extends BaseActivity {
    /**
     * One fixed id, so every notify call updates the same notification and the error path can
     * cancel it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); on older systems the channel
        // id given to the compat builder is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新", NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setOngoing(true);
        String apkUrl = LoginActivity.apkUrl;
        RequestParams params = new RequestParams(apkUrl);
        // The file is saved in the app's external files directory under the last path segment of
        // the address, so an address ending in /apk_update/9.9.apk is saved as 9.9.apk.
        params.setSaveFilePath(new File(getExternalFilesDir(null), apkUrl.substring(apkUrl.lastIndexOf('/') + 1)).getPath());
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // Before any size is known, the bar is shown as indeterminate.
                manager.notify(NOTIFICATION_ID, builder.setProgress(0, 0, true).build());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total becomes the bar's maximum and current its position, both in bytes, with
                // the indeterminate mode switched off.
                manager.notify(NOTIFICATION_ID, builder.setProgress((int) total, (int) current, false).build());
            }

            @Override
            public void onSuccess(File file) {
                // The finished notification drops the bar and the ongoing flag, so the user can
                // dismiss it.
                manager.notify(NOTIFICATION_ID, builder.setContentTitle("下载完成").setProgress(0, 0, false).setOngoing(false).build());
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The file is shared through the app's FileProvider authority as a content URI,
                // and the read-grant flag added below lets the installer open it.
                install.setDataAndType(FileProvider.getUriForFile(NotificationUpdateActivity.this, "com.selberel.fileprovider", file),
                        "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Removes the progress notification so no stalled bar remains, then shows the
                // error message.
                manager.cancel(NOTIFICATION_ID);
                dataLoader.ShowText(NotificationUpdateActivity.this, "下载失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the activity closes once the installer has
                // been started or the failure has been shown.
                finish();
            }
        });
    }
}
