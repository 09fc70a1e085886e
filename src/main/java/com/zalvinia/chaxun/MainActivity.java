/*
 * Hosts a two-page swipe view built in code: page 0 is the home apps page from ContentFragment and
 * page 1 the news from NewsFragment.
 */
package com.zalvinia.chaxun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalvinia.chaxun.fragment.ContentFragment;
import com.zalvinia.chaxun.fragment.NewsFragment;

/**
 * 启动页：左右滑动的两页，首页应用（ContentFragment）和新闻页（NewsFragment）
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager vp_main = new ViewPager(this);
        // FragmentPagerAdapter tags its fragments with the container's id, so a pager made in code
        // needs one before the adapter is set.
        vp_main.setId(R.id.vp_main);
        setContentView(vp_main);
        vp_main.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new ContentFragment() : new NewsFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
