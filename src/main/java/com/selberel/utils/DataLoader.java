/*
 * Reads and writes string settings in one SharedPreferences file opened in private mode.
 * getInstance keeps a single shared instance built from the first context it receives.
 */
package com.selberel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.selberel.Constants;

public class DataLoader {
    private static DataLoader dataLoader;
    public SharedPreferences config;
    private Context context;
    public DataLoader(Context context) {
        this.context=context;
        config=context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is created only on the first call, and later calls return it even when they
     * pass a different context.
     */
    public static DataLoader getInstance(Context context){
        if(dataLoader==null){
            dataLoader=new DataLoader(context);
        }
        return  dataLoader;
    }
    public String getConfig(String key){
        // Returns null when the key has never been stored.
        return config.getString(key,null);
    }
    public void putConfig(String key,String value){
        SharedPreferences.Editor editor = config.edit();
        editor.putString(key,value);
        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }
    public String getServerUrl(){
        // Reads the same store as getConfig, so putConfig with the key "serverUrl" sets this
        // value.
        return config.getString("serverUrl",null);
    }
    public void ShowText(Context context,String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }
}
