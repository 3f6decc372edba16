package com.selberel;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selberel.activity.CustomerActivity;
import com.selberel.activity.HouseDictFindActivity;
import com.selberel.activity.NewHouseBatchActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewHouseBatchActivityTest extends AppTestCase {
    private Activity openForm() throws Exception {
        Activity main = login();
        main.findViewById(R.id.main_batch_button).performClick();
        return next(main, NewHouseBatchActivity.class);
    }

    /** What the house picker answers for a picked house. */
    private static void pickHouse(Activity form, int id, String name, String area) {
        Bundle house = new Bundle();
        house.putInt("id", id);
        house.putString("name", name);
        house.putString("area", area);
        form.findViewById(R.id.house_loupan_layout).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1001, new Intent().putExtra("result", house));
    }

    private static void fill(Activity form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    private static void save(Activity form) {
        ShadowToast.reset();
        form.findViewById(R.id.new_housebatch_save_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void savesReportThatShowsInMyReports() throws Exception {
        Activity form = openForm();
        TextView star = (TextView) form.findViewById(R.id.activity_tv_username);
        ForegroundColorSpan red = ((Spanned) star.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(form.getResources().getColor(R.color.red), red.getForegroundColor());
        Spinner types = (Spinner) form.findViewById(R.id.new_house_type_spinner);
        assertEquals("请选择", types.getItemAtPosition(0).toString());

        fill(form, R.id.activity_newhouse_name_text, "钱十");
        fill(form, R.id.activity_newhouse_mobile_text, "13911110000");
        pickHouse(form, 2, "滨江一号", "滨江区");
        types.setSelection(2);
        ((Spinner) form.findViewById(R.id.new_house_source_spinner)).setSelection(3);
        save(form);
        assertEquals("报备成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        form.findViewById(R.id.tv_my_batch).performClick();
        ListView list = (ListView) form.findViewById(R.id.list_my_batch);
        waitFor(() -> list.getAdapter() != null);
        android.view.View row = list.getAdapter().getView(4, null, list);
        assertEquals("钱十", MainIndexActivityTest.text(row, R.id.tv_newhouse_name));
        assertEquals("滨江一号|2房", MainIndexActivityTest.text(row, R.id.list_new_house_info));
    }

    @Test
    public void validateStopsAtFirstMissingField() throws Exception {
        Activity form = openForm();
        String[] toasts = {"请输入客户姓名", "请输入客户电话", "请选择楼盘", "请选择房型", "请选择来源"};
        for (int i = 0; i < toasts.length; i++) {
            form.findViewById(R.id.new_housebatch_save_button).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            switch (i) {
                case 0: fill(form, R.id.activity_newhouse_name_text, "钱十"); break;
                case 1: fill(form, R.id.activity_newhouse_mobile_text, "13911110000"); break;
                case 2: pickHouse(form, 1, "翠湖花园", "西湖区"); break;
                case 3: ((Spinner) form.findViewById(R.id.new_house_type_spinner)).setSelection(1); break;
                default: break;
            }
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void repeatedPhoneIsRefusedAndFailedSaveIsTold() throws Exception {
        Activity form = openForm();
        fill(form, R.id.activity_newhouse_name_text, "张三");
        fill(form, R.id.activity_newhouse_mobile_text, "13900000001");
        pickHouse(form, 1, "翠湖花园", "西湖区");
        ((Spinner) form.findViewById(R.id.new_house_type_spinner)).setSelection(3);
        ((Spinner) form.findViewById(R.id.new_house_source_spinner)).setSelection(1);
        save(form);
        assertEquals("该客户已报备过此楼盘", ShadowToast.getTextOfLatestToast());
        erp.stop();
        save(form);
        assertEquals("错误：网络连接失败，请检查网络！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void housePickerSearchesAndReturnsPick() throws Exception {
        Activity form = openForm();
        form.findViewById(R.id.house_loupan_layout).performClick();
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity picker = next(form, HouseDictFindActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.list_house_dict);
        waitFor(() -> list.getAdapter().getCount() == 3 + 1);
        ((EditText) picker.findViewById(R.id.et_house_dict)).setText("翠");
        waitFor(() -> list.getAdapter().getCount() == 2 + 1);
        TextView footer = (TextView) list.getAdapter().getView(2, null, list);
        assertEquals("共找到2个楼盘", footer.getText().toString());
        ((EditText) picker.findViewById(R.id.et_house_dict)).setText("无此楼盘");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("没有找到楼盘", footer.getText().toString());
        ((EditText) picker.findViewById(R.id.et_house_dict)).setText("新城");
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1001, shadowOf(picker).getResultCode());
        shadowOf(form).receiveResult(pick, 1001, shadowOf(picker).getResultIntent());
        assertEquals("翠苑新城 | 拱墅区", ((TextView) form.findViewById(R.id.tv_newhouse)).getText().toString());
    }

    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"13700000001"});
                phones.addRow(new Object[]{"13700000009"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{"7", "郑十一", "1"});
            return contact;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickFillsNameAndLastPhone() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity form = openForm();
        form.findViewById(R.id.img_txl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the contacts open once the READ_CONTACTS that the phones query needs is granted
        assertEquals(ASK_PERMISSIONS, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(form).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, ask.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        form.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("郑十一", ((TextView) form.findViewById(R.id.activity_newhouse_name_text)).getText().toString());
        assertEquals("13700000009", ((TextView) form.findViewById(R.id.activity_newhouse_mobile_text)).getText().toString());
    }

    @Test
    public void myCustomersListsCustomers() throws Exception {
        Activity form = openForm();
        form.findViewById(R.id.img_txl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity customers = next(form, CustomerActivity.class);
        ListView list = (ListView) ((ViewGroup) customers.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("孙七  13900000003\n报备：2026-12-04 15:00:00  带看：2026-12-06 14:00:00  经纪人：王经纪", list.getAdapter().getItem(2));
    }

    @Test
    public void draftComesBackOnce() throws Exception {
        Activity form = openForm();
        pickHouse(form, 1, "翠湖花园", "西湖区");
        fill(form, R.id.new_house_remark_text, "周末看房");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        Activity again = Robolectric.buildActivity(NewHouseBatchActivity.class).setup().get();
        assertEquals("翠湖花园 | 西湖区", ((TextView) again.findViewById(R.id.tv_newhouse)).getText().toString());
        assertEquals("周末看房", ((TextView) again.findViewById(R.id.new_house_remark_text)).getText().toString());
        Activity third = Robolectric.buildActivity(NewHouseBatchActivity.class).setup().get();
        assertEquals("", ((TextView) third.findViewById(R.id.tv_newhouse)).getText().toString());
    }
}
