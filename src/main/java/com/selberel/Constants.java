/*
 * Holds string constants: the online-flag config key, the server base address and a preference
 * name.
 */
package com.selberel;

public class Constants {
	public static final String ONLINE= "online";
	public static final String SERVER_URL = "http://erp.example:8551/rerp";//主地址
	public static final String SHARED_PREFERENCE_NAME = "newhouse";
}
