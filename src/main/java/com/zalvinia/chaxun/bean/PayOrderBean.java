/*
 * Holds the pay_url returned when an order is created at /pay/create.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

/**
 * 创建订单 /pay/create
 */
public class PayOrderBean implements IResponse {

    private String pay_url;

    public String getPay_url() {
        return pay_url;
    }
}
