/*
 * Holds the prompt strings shown while recognising text, and a mutable static isCache flag shared
 * across the process.
 */
package com.zalvinia.chaxun.Filed;

public class ZiDianField {
    public static boolean isCache=true;
    ///点击屏幕聚焦
    public static final String foucs="点击屏幕聚焦";
    ///涂抹需要识别的字词
    public static final String paint="涂抹需要识别的字词";
    ///点击√开始识别
    public static final String recognize="点击√开始识别";
    ///正在识别中
    public static final String recogning="识别中...";

}
