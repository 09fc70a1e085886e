/*
 * Turns the news category list into pager pages. Each category becomes either a web page or a news
 * list, chosen by whether it has a url, and its name is the tab title.
 */
package com.zalvinia.chaxun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.zalvinia.chaxun.bean.NewsTitleBean;
import com.zalvinia.chaxun.fragment.H5Fragment;
import com.zalvinia.chaxun.fragment.TabFragment;

import java.util.List;

/**
 * 新闻分类分页：有url的分类是网页(H5Fragment)，其余是新闻列表(TabFragment)
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private List<NewsTitleBean.CategoriesBean> categories;

    public MyPagerAdapter(FragmentManager fm, List<NewsTitleBean.CategoriesBean> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int i) {
        NewsTitleBean.CategoriesBean category = categories.get(i);
        // A non-empty url wins over cat_id; the list page receives only the category id.
        if (!TextUtils.isEmpty(category.getUrl())) {
            return H5Fragment.newInstance(category.getUrl());
        }
        return TabFragment.newInstance(category.getCat_id());
    }

    @Override
    public int getCount() {
        // A null list gives zero pages; getItem and getPageTitle index the list directly and
        // assume a position below this count.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
