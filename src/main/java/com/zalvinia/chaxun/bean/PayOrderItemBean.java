/*
 * Holds one order item from /pay/items in three parts: the goods, the order state and where to go
 * afterwards. Status and redirect values are strings and are compared as text.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

/**
 * 订单项目 /pay/items
 */
public class PayOrderItemBean implements IResponse {

    private ItemBean item;

    public ItemBean getItem() {
        return item;
    }

    public static class ItemBean {
        private GoodsInfoBean goods_info;
        private OrderInfoBean order_info;
        private RedirectBean redirect;

        public GoodsInfoBean getGoods_info() {
            return goods_info;
        }

        public OrderInfoBean getOrder_info() {
            return order_info;
        }

        public RedirectBean getRedirect() {
            return redirect;
        }

        public static class GoodsInfoBean {
            private String goods_id;
            private String name;
            private String price;
        }

        public static class OrderInfoBean {
            // 1 已支付, 9 待支付
            private String status;
            private String app_return_url;

            /**
             * Paid and pending are told apart by the text "1" and "9", not by numbers.
             */
            public String getStatus() {
                return status;
            }

            public String getApp_return_url() {
                return app_return_url;
            }
        }

        public static class RedirectBean {
            // 1 即时通讯, 2 应用页面
            private String kind;
            /**
             * Read together with kind, which says whether it names a chat or an app page.
             */
            private String target;

            public String getKind() {
                return kind;
            }

            public String getTarget() {
                return target;
            }
        }
    }
}
