/*
 * Checks the main screen after a login: the ad carousel with its dots, its timed scrolling and how
 * it stops when detached, the house list rows including recycled ones, and the button to the
 * report form. Time is advanced by idling the main looper for fixed spans, so the carousel's
 * delays run without real waiting.
 */
package com.selberel;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selberel.activity.NewHouseBatchActivity;
import com.selberel.customControls.MyViewPageAd;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainIndexActivityTest extends AppTestCase {
    @Test
    public void showsAdsAndHousesAndLeadsToReportForm() throws Exception {
        Activity main = login();
        ViewPager pager = (ViewPager) main.findViewById(R.id.c_viewpage);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.c_ll_dotgroup);
        ListView houses = (ListView) main.findViewById(R.id.main_house_list);
        // The ad and house requests finish in either order, so the test waits until both adapters
        // are set.
        waitFor(() -> pager.getAdapter() != null && houses.getAdapter() != null);
        // The seed has two ads, giving two pages and two dots, with the first dot focused.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // Each 8 s of looper time moves the carousel one page, and the focused dot follows the
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        // From the last of the two pages the carousel wraps back to the first.
        assertEquals(0, pager.getCurrentItem());
        // once the carousel leaves the screen it stops scrolling
        MyViewPageAd ad = (MyViewPageAd) main.findViewById(R.id.main_ad);
        ViewGroup parent = (ViewGroup) ad.getParent();
        parent.removeView(ad);
        // Once detached from the window, the carousel takes no step over the same 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(0, pager.getCurrentItem());
        // back on the screen with no ads: no pages and no dots
        parent.addView(ad);
        ad.initControl(null);
        // Measuring makes the ViewPager populate its page views, so the child count reflects the
        // empty ad list.
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(0, pager.getChildCount());
        assertEquals(0, dots.getChildCount());

        // The seed has three houses; the first row shows the name, the price with its unit, the
        // address, the state text on the sell icon, and the offer.
        assertEquals(3, houses.getAdapter().getCount());
        View row = houses.getAdapter().getView(0, null, houses);
        assertEquals("翠湖花园", text(row, R.id.tv_xq));
        assertEquals("32000元/㎡", text(row, R.id.tv_price));
        assertEquals("文三路88号", text(row, R.id.tv_address));
        assertEquals("在售", text(row, R.id.tv_recommend));
        assertEquals(R.mipmap.sell, shadowOf(row.findViewById(R.id.tv_recommend).getBackground()).getCreatedFromResId());
        assertEquals("首付分期", text(row, R.id.tv_yj));
        ViewGroup tags = (ViewGroup) row.findViewById(R.id.ll_label);
        // Two tags give two label views, and the second one holds 学区.
        assertEquals(2, tags.getChildCount());
        assertEquals("学区", ((TextView) tags.getChildAt(1)).getText().toString());

        // a recycled row takes the next house: another state and no offer
        View recycled = houses.getAdapter().getView(1, row, houses);
        assertEquals("售罄", text(recycled, R.id.tv_recommend));
        // The sold-out state switches the background to the sellover icon.
        assertEquals(R.mipmap.sellover, shadowOf(recycled.findViewById(R.id.tv_recommend).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, recycled.findViewById(R.id.ll_yj).getVisibility());
        // Only the recycled house's single tag remains, not the two tags of the first house.
        assertEquals(1, ((ViewGroup) recycled.findViewById(R.id.ll_label)).getChildCount());

        main.findViewById(R.id.main_batch_button).performClick();
        // The report button opens the report form.
        next(main, NewHouseBatchActivity.class);
    }

    /**
     * Shared with MyReportsTest for reading a text view inside a row or a window.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
