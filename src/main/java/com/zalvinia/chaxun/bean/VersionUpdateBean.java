/*
 * Models the update-check response as a version_info object holding the app name, an upgrade
 * level, and the text and download link to show.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

/**
 * 版本更新 /app/update
 */
public class VersionUpdateBean implements IResponse {

    private VersionInfoBean version_info;

    public VersionInfoBean getVersion_info() {
        return version_info;
    }

    public static class VersionInfoBean {
        private String app_name;
        // 0 不更新, 2 可选更新, 3 强制更新
        private String upgrade_level;
        private UpgradeInfoBean upgrade_info;

        public String getApp_name() {
            return app_name;
        }

        /**
         * The level is kept as a String, so callers compare it against the listed values as text,
         * not as numbers.
         */
        public String getUpgrade_level() {
            return upgrade_level;
        }

        public UpgradeInfoBean getUpgrade_info() {
            return upgrade_info;
        }

        /**
         * The inner upgrade_info object; its own upgrade_info field is the body text, not the
         * outer field that holds this object.
         */
        public static class UpgradeInfoBean {
            private String title;
            private String upgrade_info;
            private String down_url;

            public String getTitle() {
                return title;
            }

            public String getUpgrade_info() {
                return upgrade_info;
            }

            public String getDown_url() {
                return down_url;
            }
        }
    }
}
