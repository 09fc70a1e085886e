/*
 * Describes a message a web page sends through JavaScript: an action name and one params object.
 * Params lists the fields of all actions side by side, grouped by the action named in the
 * comments, and any field not in the sent JSON stays null.
 */
package com.zalvinia.chaxun.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 网页通过js发来的消息 {"action":..., "params":{...}}
 */
public class HtmlSendMsg {

    private String action;
    private Params params;

    public String getAction() {
        return action;
    }

    public Params getParams() {
        return params;
    }

    public static class Params {
        // send.message
        private String msg_type;
        private String key;
        private String event;
        private String content;
        // open.target
        private String kind;
        private String target;
        private String post;
        /**
         * Typed as the nested ShareInfoBean, which takes all its fields from ShareBean.ParamsBean.
         */
        private ShareInfoBean share_info;
        // open.browser / share
        private String url;
        private String title;
        private String desc;
        private String icon;
        private String share_type;
        // payment
        private String order_id;
        private String pay_source;
        // goods.buy
        private String goods_cat_id;
        private String goods_id;
        private String quantity;
        /**
         * extends is a Java keyword, so the field is named extendsX and Gson maps it to the JSON
         * key "extends".
         */
        @SerializedName("extends")
        private String extendsX;

        public String getMsg_type() {
            return msg_type;
        }

        public String getKey() {
            return key;
        }

        public String getEvent() {
            return event;
        }

        public String getContent() {
            return content;
        }

        public String getKind() {
            return kind;
        }

        public String getTarget() {
            return target;
        }

        public String getPost() {
            return post;
        }

        public ShareInfoBean getShare_info() {
            return share_info;
        }

        public String getUrl() {
            return url;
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

        public String getShare_type() {
            return share_type;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getPay_source() {
            return pay_source;
        }

        public String getGoods_cat_id() {
            return goods_cat_id;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getExtendsX() {
            return extendsX;
        }

        /**
         * Empty subclass that gives the share data its own nested type here; Gson fills inherited
         * fields too.
         */
        public static class ShareInfoBean extends ShareBean.ParamsBean {
        }
    }
}
