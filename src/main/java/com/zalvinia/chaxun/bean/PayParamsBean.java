/*
 * Holds the response of the payment-parameters request as nested objects with getters only.
 * PayUtils.getPayParams checks that payment_params is present and passes that inner object to its
 * listener, along with the pay source it sent. Which channel fields inside are filled depends on
 * that source, so a caller reads only the fields for the channel it asked for.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

/**
 * 支付参数 /pay/params
 */
public class PayParamsBean implements IResponse {

    /**
     * Stays null when the response has no payment_params object, and PayUtils reports that case as
     * a parameters error.
     */
    private PaymentParamsBean payment_params;

    public PaymentParamsBean getPayment_params() {
        return payment_params;
    }

    /**
     * Keeps the order id and the fields of every supported channel in one object; with no setters,
     * callers can only read it.
     */
    public static class PaymentParamsBean {
        private String order_id;
        // 支付宝
        private String order_str;
        // 微信
        private PrepayBean prepay;
        // QQ钱包
        private String sig;
        private String timeStamp;
        private String pubAccHint;
        private String pubAcc;
        private String bargainorId;
        private String nonce;
        private String tokenId;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_str() {
            return order_str;
        }

        public PrepayBean getPrepay() {
            return prepay;
        }

        public String getSig() {
            return sig;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPubAccHint() {
            return pubAccHint;
        }

        public String getPubAcc() {
            return pubAcc;
        }

        public String getBargainorId() {
            return bargainorId;
        }

        public String getNonce() {
            return nonce;
        }

        public String getTokenId() {
            return tokenId;
        }

        /**
         * The nested parameter set carried in prepay; each getter returns its string exactly as
         * received, signature included, so it can be passed on unchanged.
         */
        public static class PrepayBean {
            private String partnerid;
            private String prepayid;
            private String noncestr;
            private String timestamp;
            private String sign;

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
