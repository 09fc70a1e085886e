/*
 * Holds the app_info object of the /app/detail response, which ChatDetailActivity reads to title
 * the chat and to fill the extras of the intro screen. Only the share block is Parcelable, so it
 * can travel in an Intent as one extra while the other fields go as strings.
 */
package com.zalvinia.chaxun.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.senydevpkg.net.resp.IResponse;

import java.util.List;

/**
 * 应用详情 /app/detail
 */
public class AppDetailBean implements IResponse {

    /**
     * Null when the response lacks it; ChatDetailActivity then keeps the intro button inactive.
     */
    private AppInfoBean app_info;

    public AppInfoBean getApp_info() {
        return app_info;
    }

    public static class AppInfoBean {
        private String app_id;
        private String app_name;
        private String icon;
        private String intro;
        private String desc;
        private String from;
        // "标题#地址"
        private List<String> articles;
        private ShareInfoBean share_info;

        public String getApp_id() {
            return app_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getIcon() {
            return icon;
        }

        public String getIntro() {
            return intro;
        }

        public String getDesc() {
            return desc;
        }

        public String getFrom() {
            return from;
        }

        /**
         * ChatDetailActivity copies this list into an ArrayList extra and omits the extra when it
         * is null.
         */
        public List<String> getArticles() {
            return articles;
        }

        public ShareInfoBean getShare_info() {
            return share_info;
        }

        /**
         * 通过Intent传给IntroduceActivity
         */
        public static class ShareInfoBean implements Parcelable {
            private String title;
            private String desc;
            private String icon;
            private String url;

            public ShareInfoBean() {
            }

            /**
             * Reads the fields in exactly the order writeToParcel writes them: title, desc, icon,
             * url. A new field needs the same position on both sides, or the values shift.
             */
            protected ShareInfoBean(Parcel in) {
                title = in.readString();
                desc = in.readString();
                icon = in.readString();
                url = in.readString();
            }

            /**
             * Android looks up this static CREATOR by name to rebuild the object from a Parcel;
             * newArray serves typed arrays.
             */
            public static final Creator<ShareInfoBean> CREATOR = new Creator<ShareInfoBean>() {
                @Override
                public ShareInfoBean createFromParcel(Parcel in) {
                    return new ShareInfoBean(in);
                }

                @Override
                public ShareInfoBean[] newArray(int size) {
                    return new ShareInfoBean[size];
                }
            };

            @Override
            public int describeContents() {
                // No file descriptors are inside, so no special content flags are reported.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(title);
                dest.writeString(desc);
                dest.writeString(icon);
                dest.writeString(url);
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
}
