/*
 * Exercises the report list and the report details reached from the main screen. myReports logs
 * in, opens the report form, switches to its list tab, and waits for the reply to set the adapter.
 * openDetails clicks a row and waits until the details screen has filled in the name. QR dialogs
 * are checked by decoding the shown bitmap back to text with ZXing, so the encoded content is
 * compared rather than pixels. Stopping the server checks the network-error toast on both the row
 * button and the list tab.
 */
package com.selberel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selberel.activity.NewHouseBatchActivity;
import com.selberel.activity.NewHouseBatchDetailsActivity;
import com.selberel.adapter.NewHouseBacthAdapter;
import com.selberel.entity.NewHouseBatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.selberel.MainIndexActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyReportsTest extends AppTestCase {
    private static final String NETWORK_ERROR = "错误：网络连接失败，请检查网络！";
    /**
     * The content expected for the reviewed report at row 1: id, customer, phone, house and state,
     * joined by semicolons.
     */
    private static final String REVIEWED_QR = "报备编号:2;客户:赵六;电话:13900000002;楼盘:翠苑新城;状态:已审核";

    private ListView myReports() throws Exception {
        Activity main = login();
        main.findViewById(R.id.main_batch_button).performClick();
        Activity form = next(main, NewHouseBatchActivity.class);
        form.findViewById(R.id.tv_my_batch).performClick();
        ListView list = (ListView) form.findViewById(R.id.list_my_batch);
        // The list reply arrives asynchronously, so the test waits for the adapter.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Reads the QR code of the dialog that shows, then closes the dialog with its button. */
    private static String readQrDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's image view holds a BitmapDrawable whose bitmap is the QR code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_result)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the ARGB pixels into black and white before QRCodeReader decodes
        // them.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        dialog.findViewById(R.id.btn_know).performClick();
        // The dialog's button must close it.
        assertFalse(dialog.isShowing());
        return text;
    }

    @Test
    public void listsMyReportsAndBackToForm() throws Exception {
        ListView list = myReports();
        Activity form = (Activity) list.getContext();
        // The form area is hidden while the list tab is shown.
        assertEquals(View.GONE, form.findViewById(R.id.sl_batch).getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The avatar letter is the first character of the customer name.
        assertEquals("张", text(row, R.id.list_imte_custom_first_name));
        assertEquals("张三", text(row, R.id.tv_newhouse_name));
        assertEquals("待审核", text(row, R.id.list_newhouse_state));
        // The house and the house type are joined by a vertical bar.
        assertEquals("翠湖花园|3房", text(row, R.id.list_new_house_info));
        assertEquals("王经纪", text(row, R.id.house_item_author_name));
        assertEquals("2026-12-01 10:00:00", text(row, R.id.list_newhouse_item_date));
        // a recycled row takes a report with no state and no house type
        NewHouseBatch bare = new Gson().fromJson("{\"customerName\":\"钱十\"}", NewHouseBatch.class);
        View recycled = new NewHouseBacthAdapter(form, Collections.singletonList(bare)).getView(0, row, list);
        // When stete and houseType are null, the rows show empty text, and nothing is left over
        // from the recycled row.
        assertEquals("", text(recycled, R.id.list_newhouse_state));
        assertEquals("", text(recycled, R.id.list_new_house_info));
        form.findViewById(R.id.tv_batch).performClick();
        // Switching back to the form tab shows the form and hides the list.
        assertEquals(View.VISIBLE, form.findViewById(R.id.sl_batch).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void rowQrButton() throws Exception {
        ListView list = myReports();
        // Row 1 is reviewed, so its button opens the QR dialog.
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_newhouse_daikan).performClick();
        assertEquals(REVIEWED_QR, readQrDialog());

        // The resets make the following checks see only new toasts and dialogs.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_newhouse_daikan).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // For pending row 0 the button shows 未审核 as a toast and opens no dialog.
        assertEquals("未审核", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // with the server down the row and the tab tell so
        erp.stop();
        ShadowToast.reset();
        // The row button still sends its request, which now fails.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_newhouse_daikan).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((Activity) list.getContext()).findViewById(R.id.tv_my_batch).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Reloading the list tab fails with the same message.
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
    }

    private static Activity openDetails(ListView list, int position) {
        // performItemClick runs the list's item listener just as tapping that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Activity details = next((Activity) list.getContext(), NewHouseBatchDetailsActivity.class);
        // The details arrive by a request, so the test waits until the name field is filled.
        waitFor(() -> ((TextView) details.findViewById(R.id.tv_bacth_d_name)).length() > 0);
        return details;
    }

    @Test
    public void detailsFillAndAct() throws Exception {
        Activity details = openDetails(myReports(), 2);
        View root = details.getWindow().getDecorView();
        assertEquals("孙七", text(root, R.id.tv_bacth_d_name));
        assertEquals("4房", text(root, R.id.tv_batch_newhoume));
        assertEquals("网络", text(root, R.id.tv_source));
        assertEquals("陈案场", text(root, R.id.tv_d_anchang));
        assertEquals("翠湖花园", text(root, R.id.tv_loupan));
        int yellow = details.getResources().getColor(R.color.yellow);
        // The visit step's title is yellow and its text is styled (a Spanned), while the report
        // step's text stays plain.
        assertEquals(yellow, ((TextView) details.findViewById(R.id.tv_t_diakan)).getCurrentTextColor());
        assertTrue(((TextView) details.findViewById(R.id.tv_diakan)).getText() instanceof android.text.Spanned);
        assertFalse(((TextView) details.findViewById(R.id.tv_baobei)).getText() instanceof android.text.Spanned);

        details.findViewById(R.id.btn_d_msg).performClick();
        Intent sms = shadowOf(details).getNextStartedActivity();
        // The message button opens an SMS intent to the report's phone without asking for any
        // permission.
        assertEquals("smsto:13900000003", sms.getDataString());
        // the call waits for the CALL_PHONE grant it asks for
        details.findViewById(R.id.btn_new_d_call).performClick();
        assertEquals(ASK_PERMISSIONS, shadowOf(details).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(details).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, ask.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand, as the system would deliver it after the user allows.
        details.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call intent starts only after the grant.
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());

        details.findViewById(R.id.ll_daikan_ok).performClick();
        // This QR comes from the details screen and carries that report's state.
        assertEquals("报备编号:3;客户:孙七;电话:13900000003;楼盘:翠湖花园;状态:已带看", readQrDialog());
        details.findViewById(R.id.img_batch_title_return).performClick();
        // The title's return button finishes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void invalidReportHasNoQr() throws Exception {
        Activity details = openDetails(myReports(), 3);
        // Opening the invalid report shows 无效报备 once its details have loaded.
        assertEquals("无效报备！", ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.reset();
        details.findViewById(R.id.ll_daikan_ok).performClick();
        // The latest toast still reads 无效报备, so the test waits for a different one.
        waitFor(() -> !"无效报备！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("报备未审核，暂不能生成二维码", ShadowToast.getTextOfLatestToast());
        // No QR dialog appears for a report that has not been reviewed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
