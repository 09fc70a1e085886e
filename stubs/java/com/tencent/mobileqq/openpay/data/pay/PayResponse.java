/*
 * Stand-in for the QQ wallet open SDK: a pay answer; channel type 1 means paid through
 * WeChat.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String spData;
    public int payChannelType;

    public boolean isPayByWeChat() {
        return payChannelType == 1;
    }
}
