/*
 * Builds two URLs on TopicNetWork.HOST: the OCR upload endpoint and the page for one character id.
 */
package com.zalvinia.chaxun.utils;

import com.zalvinia.chaxun.Net.TopicNetWork;

/**
 * 拍照识字的接口地址。
 */
public class TopicNet {

    //OCR 上传地址
    public static String getPath() {
        return TopicNetWork.HOST + "/ocr";
    }

    //汉字详情页
    public static String getDetailResult(int id) {
        // The id is appended as decimal text, so 42 gives HOST + "/zi/42".
        return TopicNetWork.HOST + "/zi/" + id;
    }
}
