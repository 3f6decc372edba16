/*
 * Base for the app's activities: it gets a DataLoader through getInstance and runs xUtils view
 * injection, so a subclass can use dataLoader as soon as its own onCreate has called
 * super.onCreate.
 */
package com.selberel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selberel.utils.DataLoader;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    public DataLoader dataLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLoader = DataLoader.getInstance(this);
        x.view().inject(this);
    }
}
