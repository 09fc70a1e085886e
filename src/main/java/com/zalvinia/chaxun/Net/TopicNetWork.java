/*
 * Builds each server URL by joining HOST and a path at call time, so changing HOST redirects all
 * later requests. Endpoints with a query add an app, location or category value plus version,
 * device and channel, each URL-encoded; the rest carry no query.
 */
package com.zalvinia.chaxun.Net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器接口地址。HOST 是服务器的根地址，测试时可改为本机其他端口。
 */
public class TopicNetWork {
    /**
     * Public and mutable, and read on each call rather than cached.
     */
    public static String HOST = "http://127.0.0.1:8091";

    //应用列表
    public static String getAppsList() {
        return HOST + "/apps/list";
    }

    //版本更新
    public static String getUpdateUrl(String appId, String version, String deviceId, String channelId) {
        // For example getUpdateUrl("a b", "1.0", null, "c") gives HOST +
        // "/app/update?app_id=a+b&version=1.0&device_id=&channel_id=c".
        return HOST + "/app/update?app_id=" + encode(appId) + common(version, deviceId, channelId);
    }

    //搜索
    public static String getSearchUrl(String appId, String version, String deviceId, String channelId) {
        return HOST + "/search?app_id=" + encode(appId) + common(version, deviceId, channelId);
    }

    //天气，location 为 "经度,纬度" 或空
    public static String getWeather(String location, String version, String deviceId, String channelId) {
        return HOST + "/weather?location=" + encode(location) + common(version, deviceId, channelId);
    }

    //新闻分类
    public static String getNewsTitle() {
        return HOST + "/news/categories";
    }

    //新闻列表
    public static String getNewList(String catId, String version, String deviceId, String channelId) {
        return HOST + "/news/list?cat_id=" + encode(catId) + common(version, deviceId, channelId);
    }

    //应用详情
    public static String getAppDetail() {
        return HOST + "/app/detail";
    }

    //发送聊天消息
    public static String getChatUrl() {
        return HOST + "/chat/send";
    }

    //创建订单
    public static String getCreateOrder() {
        return HOST + "/pay/create";
    }

    //支付参数
    public static String getPayParams() {
        return HOST + "/pay/params";
    }

    //订单项目
    public static String getPayItems() {
        return HOST + "/pay/items";
    }

    /**
     * Appends the three shared parameters in a fixed order; callers have already opened the query
     * with "?".
     */
    private static String common(String version, String deviceId, String channelId) {
        return "&version=" + encode(version) + "&device_id=" + encode(deviceId)
                + "&channel_id=" + encode(channelId);
    }

    /**
     * Null becomes an empty value rather than "null". UTF-8 is a charset every Java platform must
     * support, so the raw-value fallback is not expected to run.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
