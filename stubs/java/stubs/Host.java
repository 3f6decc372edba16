package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device (not a test): starts the ERP stand-in, launches the app's launcher
 * activity from the manifest under Robolectric and prints what the login screen shows once the
 * update check has answered. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    @Test
    public void start() throws Exception {
        File dir = new File("stubs");
        ErpStandIn erp = new ErpStandIn(dir, new File(dir, "apk"));
        erp.start(ErpStandIn.PORT);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selberel");
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + launcher.getName());
            print(activity.getWindow().getDecorView());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[dialog] " + shadowOf(dialog).getMessage());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            erp.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
