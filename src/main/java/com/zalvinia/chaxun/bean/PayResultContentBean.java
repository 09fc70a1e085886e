/*
 * Models the JSON in the result part of a payment result, so a caller can read the paid order's
 * out_trade_no through two getters.
 */
package com.zalvinia.chaxun.bean;

/**
 * 支付宝支付结果中的result
 */
public class PayResultContentBean {

    private AlipayTradeAppPayResponseBean alipay_trade_app_pay_response;

    public AlipayTradeAppPayResponseBean getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class AlipayTradeAppPayResponseBean {
        private String out_trade_no;

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
