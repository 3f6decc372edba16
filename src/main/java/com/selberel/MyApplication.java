/*
 * Application subclass that initialises the xUtils library when the process starts and keeps the
 * application context and a download flag in static fields, so code without a context can reach
 * them.
 */
package com.selberel;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

public class MyApplication extends Application{
	private static boolean isDownload;
	private static boolean isClose=false;
	private static boolean isClose2=false;
	private static Context context;
	private static boolean corlo=false;

	public boolean isDownload() {
		return isDownload;
	}

	public static void setDownload(boolean download) {
		isDownload = download;
	}


	public static Context getContextObject() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		context = getApplicationContext();
		// Resets the download flag on every process start; LoginActivity sets it true when the
		// user accepts an update.
		isDownload=false;
	}
}
