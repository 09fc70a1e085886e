/*
 * Sends the three payment requests through the shared HttpLoader: creating an order, fetching
 * channel parameters for an order, and querying an order. Each result becomes a call on a listener
 * that the caller sets. The methods do not enforce any order among the requests. Each request type
 * has its own listener field, read only when the response arrives, so a listener set or replaced
 * after sending still gets the result, and a null listener drops it silently.
 */
package com.zalvinia.chaxun.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalvinia.chaxun.Net.TopicNetWork;
import com.zalvinia.chaxun.bean.PayOrderBean;
import com.zalvinia.chaxun.bean.PayOrderItemBean;
import com.zalvinia.chaxun.bean.PayParamsBean;

import org.senydevpkg.net.HttpLoader;
import org.senydevpkg.net.HttpParams;
import org.senydevpkg.net.resp.IResponse;

/**
 * 支付相关请求：创建订单、获取支付参数、查询订单项目。
 */
public class PayUtils {
    /**
     * Request codes passed to HttpLoader; the listeners ignore the requestCode they get back,
     * since each request has its own listener.
     */
    private static final int CREATE_ORDER = 101;
    private static final int PAY_PARAMS = 102;
    private static final int PAY_ITEMS = 103;

    /**
     * One listener per request type; two requests of the same type from one PayUtils both report
     * to the same listener.
     */
    private PayInterface payInterface;
    private PayParamsInterface payParamsInterface;
    private FindPayItemsInterface findPayItemsInterface;

    /**
     * Receives the pay page address on success; createerror covers both a failed request and a
     * response without a pay_url.
     */
    public interface PayInterface {
        void getPayUrl(String pay_url);

        void createerror();
    }

    /**
     * pay_source comes back unchanged, so the callback knows which channel fields in
     * PaymentParamsBean to read.
     */
    public interface PayParamsInterface {
        void getPayparams(PayParamsBean.PaymentParamsBean paymentParams, String pay_source);

        void paramserror();
    }

    public interface FindPayItemsInterface {
        void payItems(PayOrderItemBean.ItemBean itemBean);

        void findError();
    }

    public void setPayInterface(PayInterface payInterface) {
        this.payInterface = payInterface;
    }

    public void setPayParamsInterface(PayParamsInterface payParamsInterface) {
        this.payParamsInterface = payParamsInterface;
    }

    public void setFindPayItemsInterface(FindPayItemsInterface findPayItemsInterface) {
        this.findPayItemsInterface = findPayItemsInterface;
    }

    //由商品创建订单，得到支付页地址
    public void createPayOrder(Context context, String goods_cat_id, String goods_id) {
        HttpParams params = new HttpParams();
        params.put("goods_cat_id", goods_cat_id);
        params.put("goods_id", goods_id);
        HttpLoader.getInstance(context).post(TopicNetWork.getCreateOrder(), params, PayOrderBean.class,
                CREATE_ORDER, new HttpLoader.HttpListener() {
                    @Override
                    public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                        if (payInterface == null) {
                            return;
                        }
                        PayOrderBean bean = (PayOrderBean) response;
                        // TextUtils.isEmpty treats both a null and an empty pay_url as a failure.
                        if (bean != null && !TextUtils.isEmpty(bean.getPay_url())) {
                            payInterface.getPayUrl(bean.getPay_url());
                        } else {
                            payInterface.createerror();
                        }
                    }

                    @Override
                    public void onGetResponseError(int requestCode, VolleyError error) {
                        if (payInterface != null) {
                            payInterface.createerror();
                        }
                    }
                });
    }

    //获取支付参数，pay_source：6 支付宝，7 微信，8 QQ钱包
    public void getPayParams(Context context, String order_id, final String pay_source) {
        // pay_source is final because the anonymous listener captures it to pass back with the
        // result.
        HttpParams params = new HttpParams();
        params.put("order_id", order_id);
        params.put("pay_source", pay_source);
        HttpLoader.getInstance(context).post(TopicNetWork.getPayParams(), params, PayParamsBean.class,
                PAY_PARAMS, new HttpLoader.HttpListener() {
                    @Override
                    public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                        if (payParamsInterface == null) {
                            return;
                        }
                        PayParamsBean bean = (PayParamsBean) response;
                        // Only payment_params is checked; which channel fields inside it are
                        // filled is left to the caller.
                        if (bean != null && bean.getPayment_params() != null) {
                            payParamsInterface.getPayparams(bean.getPayment_params(), pay_source);
                        } else {
                            payParamsInterface.paramserror();
                        }
                    }

                    @Override
                    public void onGetResponseError(int requestCode, VolleyError error) {
                        if (payParamsInterface != null) {
                            payParamsInterface.paramserror();
                        }
                    }
                });
    }

    //查询订单的支付状态和跳转信息
    public void findPayItems(Context context, String order_id) {
        HttpParams params = new HttpParams();
        params.put("order_id", order_id);
        HttpLoader.getInstance(context).post(TopicNetWork.getPayItems(), params, PayOrderItemBean.class,
                PAY_ITEMS, new HttpLoader.HttpListener() {
                    @Override
                    public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                        if (findPayItemsInterface == null) {
                            return;
                        }
                        PayOrderItemBean bean = (PayOrderItemBean) response;
                        // A missing item is reported through findError, the same as a network
                        // failure, so the caller cannot tell the two apart.
                        if (bean != null && bean.getItem() != null) {
                            findPayItemsInterface.payItems(bean.getItem());
                        } else {
                            findPayItemsInterface.findError();
                        }
                    }

                    @Override
                    public void onGetResponseError(int requestCode, VolleyError error) {
                        if (findPayItemsInterface != null) {
                            findPayItemsInterface.findError();
                        }
                    }
                });
    }
}
