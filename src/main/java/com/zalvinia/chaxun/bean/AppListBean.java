/*
 * Holds the /apps/list response: a list of app items and a list of payment URL strings. Items have
 * setters as well as getters, so their display and target fields can be changed after parsing.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

import java.util.List;

/**
 * 应用列表 /apps/list
 */
public class AppListBean implements IResponse {

    /**
     * Either list is null when the response omits it.
     */
    private List<ItemsBean> items;
    private List<String> pay_urls;

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<String> getPay_urls() {
        return pay_urls;
    }

    public static class ItemsBean {
        private String app_id;
        private String app_name;
        private String icon;
        private String kind;
        private String target;
        // 常用列表的使用次数，只在本地数据库中
        private String num;

        public String getApp_id() {
            return app_id;
        }

        public String getApp_name() {
            return app_name;
        }

        /**
         * Setters cover name, icon, kind, target and num; app_id has none.
         */
        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
