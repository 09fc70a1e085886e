/*
 * Holds the news categories; MyPagerAdapter makes one page per category, titled by name.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

import java.util.List;

/**
 * 新闻分类 /news/categories
 */
public class NewsTitleBean implements IResponse {

    private List<CategoriesBean> categories;

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    public static class CategoriesBean {
        /**
         * Passed to the news list page, and not used when url is set.
         */
        private String cat_id;
        private String name;
        // 有url的分类是网页
        private String url;

        public String getCat_id() {
            return cat_id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
