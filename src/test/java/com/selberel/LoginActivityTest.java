package com.selberel;

import android.app.Activity;
import android.widget.TextView;

import com.selberel.activity.LoginActivity;
import com.selberel.utils.DataLoader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {
    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Activity login = startLauncher();
        assertTrue(login instanceof LoginActivity);
        assertEquals("手机号码以ERP系统中员工档案的为准！", ((TextView) login.findViewById(R.id.login_msg)).getText().toString());
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        login();
        assertEquals("1", DataLoader.getInstance(app).getConfig("userId"));
        assertEquals("王经纪", DataLoader.getInstance(app).getConfig("empName"));
    }
}
