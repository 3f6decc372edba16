package com.selberel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selberel.utils.DataLoader;
import com.selberel.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.cookie.DbCookieStore;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.ErpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in ERP server on port 8551.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder apkDir = new TemporaryFolder();
    protected ErpStandIn erp;
    protected Application app;

    @Before
    public void startErp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        erp = new ErpStandIn(new File("stubs"), apkDir.getRoot());
        erp.start(ErpStandIn.PORT);
        // DataLoader and the cookie store outlive one test in the same sandbox
        DataLoader.getInstance(app).config.edit().clear().commit();
        DbCookieStore.INSTANCE.removeAll();
        // as on a device where the user has allowed the login to read the phone state
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopErp() {
        erp.stop();
    }

    /** The action of the permission dialog that requestPermissions starts. */
    public static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The launcher activity of the manifest, started as the launcher starts it. */
    public static Activity startLauncher() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selberel");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Waits for the activity that from starts next, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Logs in as the seed's first employee, saved by an earlier login, and opens the main page. */
    protected Activity login() throws ClassNotFoundException {
        DataLoader.getInstance(app).putConfig("empPhone", "13800000001");
        DataLoader.getInstance(app).putConfig("password", MD5.getMD5("123456"));
        return next(startLauncher(), com.selberel.activity.MainIndexActivity.class);
    }
}
