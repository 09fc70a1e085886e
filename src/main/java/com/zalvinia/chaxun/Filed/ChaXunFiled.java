/*
 * Holds app-wide string and int constants, plus several static fields that are not final
 * (isIntercept, isFling, the OCR codes, delayTiem and the payment strings), which any class in the
 * process can read or overwrite at runtime.
 */
package com.zalvinia.chaxun.Filed;

public class ChaXunFiled {
    public static final String toNextActivty="com.chaxun.toNextActivity";
    public static final String Channel_ID ="Channel_ID" ;
    public static final String LOCATION ="LOCATION" ;
    public static final String HshdChaxun ="HshdChaxun" ;
    //标记是否拦截
    public static boolean isIntercept=true;
    //发送消息
    public static final String SENDING ="SENDING";
    public static final String SENDFAILED="SENDFAILED";
    public static final String SENDSUCCESS="";
    ///判断是否在滑动
    public static boolean isFling=false;
    ////拍照识字
    public static int OcrrequestCode=12345;
    /**
     * Unlike the request codes below, both OCR codes are mutable statics, so a change made
     * anywhere is seen by every later reader.
     */
    public static int  OcrResultCode=54321;
    public static long delayTiem=700;
        ////微信支付appid
    public static String WxPayAppid="YOUR_WX_PAY_APP_ID";
        ////支付拦截URL
   public static String payUrl_intercept="!!!";
        ////QQ支付appid
    public static String QQPayAppid="YOUR_QQ_PAY_APP_ID";
        ////取消交易
    public static String CancelPay="取消支付";
      ///定位权限提示
    public static final String locationNoti="没有开启定位权限";
    public static final String msg_text="text";
    public static final String msg_location="location";
    public static final String msg_subscribe="subscribe";
    ///请求码
    public static final int  updateRequestCode=0;
    public static final int  AppListRequestCode=1;
    public static final int  WeatherRequestCode=2;
    public static final int  NewsTitleCode=3;
}
