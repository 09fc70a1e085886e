/*
 * Models the search response as one search_result object holding the word, kind, target and title,
 * plus share settings. ShareInfoBean adds nothing to ShareBean.ParamsBean, so a search result's
 * share part has the same fields and getters as a page share config.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

/**
 * 搜索结果 /search
 */
public class SearResBean implements IResponse {

    private SearchResultBean search_result;

    public SearchResultBean getSearch_result() {
        return search_result;
    }

    public static class SearchResultBean {
        private String word;
        private String kind;
        private String target;
        private String title;
        private ShareInfoBean share_info;

        public String getWord() {
            return word;
        }

        public String getKind() {
            return kind;
        }

        public String getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public ShareInfoBean getShare_info() {
            return share_info;
        }

        public static class ShareInfoBean extends ShareBean.ParamsBean {
        }
    }
}
