/*
 * Models a page share configuration as an action string plus a params object. SearResBean's
 * ShareInfoBean extends ParamsBean, so any change to ParamsBean's fields also changes what a
 * search result carries.
 */
package com.zalvinia.chaxun.bean;

/**
 * 网页分享配置 {"action":..., "params":{...}}
 */
public class ShareBean {

    private String action;
    private ParamsBean params;

    public String getAction() {
        return action;
    }

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String share_type;
        private String title;
        private String desc;
        private String icon;
        private String url;

        public String getShare_type() {
            return share_type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
