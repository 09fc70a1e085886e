/*
 * Holds one page of the /news/list response: the news items plus a last-page flag. Each item
 * carries an id, title, page url, thumbnail and share data.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

import java.util.List;

/**
 * 新闻列表 /news/list
 */
public class NewsListBean implements IResponse {

    // "1" 最后一页
    private String is_last_page;
    private List<NewsBean> news;

    /**
     * The flag is a string, so it is compared with "1" rather than tested as a boolean.
     */
    public String getIs_last_page() {
        return is_last_page;
    }

    public List<NewsBean> getNews() {
        return news;
    }

    public static class NewsBean {
        private String article_id;
        private String title;
        private String url;
        private String thumb;
        private ShareInfoBean share_info;

        public String getArticle_id() {
            return article_id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getThumb() {
            return thumb;
        }

        public ShareInfoBean getShare_info() {
            return share_info;
        }

        /**
         * Carries the fields of ShareBean.ParamsBean under a nested name.
         */
        public static class ShareInfoBean extends ShareBean.ParamsBean {
        }
    }
}
