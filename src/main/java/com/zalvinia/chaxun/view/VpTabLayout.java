/*
 * Keeps a row of text tabs in step with a ViewPager. setupWithViewPager builds one TextView per
 * adapter page from its title, makes each click call setCurrentItem, and registers a page listener
 * that calls selectTab. selectTab recolours and bolds the chosen tab and smooth-scrolls the strip
 * to centre it. Tabs are built once per setup call, so a change to the adapter's pages needs
 * setupWithViewPager called again.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新闻分类标签条：每页一个标签，点击切换页面，选中的标签跟随ViewPager高亮
 */
public class VpTabLayout extends HorizontalScrollView {
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFF2D8CF0;

    /**
     * The scroll view's only child; its children are the tabs in page order, so a child index
     * equals a page position.
     */
    private LinearLayout tabStrip;
    private ViewPager viewPager;
    /**
     * Kept so the next setup call can remove it from the previous pager, which stops the old pager
     * from also driving the strip.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public VpTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width when the tabs
        // together are narrower.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param mode 0 可滚动（标签按内容宽度），唯一的模式
     */
    public void setTabMode(int mode) {
    }

    public void setupWithViewPager(final ViewPager pager) {
        // Unregisters from the old pager first so its page changes no longer reach this strip.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        tabStrip.removeAllViews();
        // Null just clears the tabs and detaches from any pager.
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            int padH = dp(12);
            int padV = dp(8);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Copied to a final local so each click listener keeps its own page index.
                final int position = i;
                TextView tab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                // A null title gives an empty tab that still takes space and can still be clicked.
                tab.setText(title == null ? "" : title);
                tab.setGravity(Gravity.CENTER);
                tab.setMaxLines(1);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tab.setPadding(padH, padV, padH, padV);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(position);
                    }
                });
                tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        // A new listener is created on each setup and stored in the field, so the next setup can
        // remove exactly this one.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        // Highlights the pager's current page straight away, without waiting for a page change.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // getChildAt returns null for a position with no tab, such as an empty adapter, so no
        // scroll is posted then.
        final View selectedTab = tabStrip.getChildAt(position);
        if (selectedTab != null) {
            // 选中的标签滚动到中间
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted so left and width are read after layout. With tab left 400, tab width
                    // 100 and view width 1000, the target is 400 - 450 = -50, which smoothScrollTo
                    // clamps to 0.
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 gives 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
