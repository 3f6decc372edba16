/*
 * Shows a row of ad images in a swipeable pager, with one indicator dot per image, inside a layout
 * inflated into this RelativeLayout. initControl builds the pages and dots from a list and stores
 * that list, so it must run before autoScroll or changeDotIndex, which both read it. Swipes reach
 * changeDotIndex through the page-change listener, and timer steps call it directly, so the
 * focused dot follows the current page. The Handler holds the timer chain and is emptied when the
 * view leaves its window.
 */
package com.selberel.customControls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selberel.R;
import com.selberel.entity.AdDomain;
import com.selberel.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyViewPageAd extends RelativeLayout {
    private ViewPager c_viewpage;
    private LinearLayout c_ll_dotgroup;
    Context mContext;
    LayoutInflater inflater;
    List<ImageView> listView;
    List<AdDomain> list;
    int index = 0;
    private Handler handler = new Handler();

    public MyViewPageAd(Context context) {
        this(context, null);
    }

    public MyViewPageAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyViewPageAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.controls_viewpage_ad, this);
        mContext = context;
        c_viewpage = findViewById(R.id.c_viewpage);
        c_ll_dotgroup = findViewById(R.id.c_ll_dotgroup);
    }

    public void changeDotIndex(int pIndex) {
        // Only an index greater than the list size is reset to 0. Any other index focuses the dot
        // at that position and sets every other dot to normal, so an index with no dot leaves all
        // dots normal.
        if (pIndex > list.size()) {
            pIndex = 0;
        }
        for (int i = 0; i < c_ll_dotgroup.getChildCount(); i++) {
            if (pIndex == i) {
                c_ll_dotgroup.getChildAt(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                c_ll_dotgroup.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * Advances one page every 8000 ms, wraps after the last page, and re-posts itself so it keeps
     * running until the view is detached. It runs on the Looper of the thread that built the view.
     * Each outside call starts another independent chain.
     */
    public void autoScroll() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Wraps by list size. With 3 ads on page 2, 2 + 1 = 3 is not below 3, so the pager
                // goes back to page 0.
                int index = c_viewpage.getCurrentItem() + 1;
                if (index >= list.size()) {
                    index = 0;
                }
                c_viewpage.setCurrentItem(index);
                changeDotIndex(index);
                autoScroll();
            }
        }, 8000);


    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every pending post, which stops every autoScroll chain at once and
        // keeps the timer from touching a detached pager.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds pages and dots from pList. A null list is stored as an empty list and takes the
     * pages away; no listener is set.
     */
    public void initControl(List<AdDomain> pList) {
        // The list is stored before the null check, so changeDotIndex and the timer always read
        // the list from the most recent call.
        list = pList;
        listView = new ArrayList<>();
        // Dots from an earlier call are cleared first, so repeated calls do not stack extra dots.
        c_ll_dotgroup.removeAllViews();
        if (pList == null) {
            list = new ArrayList<>();
            c_viewpage.setAdapter(null);
        } else {
            int curItem = 0;
            for (AdDomain item : pList) {
                ImageView iv = new ImageView(mContext);
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setLayoutParams(mParams);
                // Each image is loaded with 5dp rounded corners and FIT_XY scaling, and the
                // launcher icon is shown while it loads and if loading fails.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setRadius(DensityUtil.dip2px(5))
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .setLoadingDrawableId(R.mipmap.ic_launcher)
                        .setFailureDrawableId(R.mipmap.ic_launcher)
                        .build();
                // The load runs asynchronously and fills the view after it is already in listView.
                // Only the error case does anything: it shows the failure message as a short
                // toast.
                x.image().bind(iv, item.getImgUrl(), imageOptions, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Toast.makeText(mContext, "error:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                listView.add(iv);
                ImageView dot = new ImageView(mContext);
                // Each dot is an 8dp square. Every dot after the first also gets a 3dp left
                // margin, so dots are spaced without a gap before the first one.
                LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, 8), ScreenUtil.dip2px(mContext, 8));
                // The first dot starts focused to match the pager's initial page 0.
                if (curItem == 0) {
                    dot.setBackgroundResource(R.drawable.dot_focused);
                } else {
                    dot.setBackgroundResource(R.drawable.dot_normal);
                    pParams.setMargins(ScreenUtil.dip2px(mContext, 3), 0, 0, 0);
                }
                dot.setLayoutParams(pParams);
                c_ll_dotgroup.addView(dot);
                curItem++;
            }
            // The adapter serves the views built above and does not create new ones. The page
            // count is the size of listView.
            c_viewpage.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return listView.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager) container).removeView((View) object);
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(listView.get(position), 0);
                    // The prebuilt view goes into the pager and is returned as the page key.
                    // isViewFromObject then matches it by identity, and destroyItem removes that
                    // same view.
                    return listView.get(position);
                }
            });
            c_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps the dots in step with pages changed by the user's swipe.
                    changeDotIndex(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }


    }

}
