package com.selberel.activity;

import android.os.Bundle;

/**
 * 客户
 */
public class CustomerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
