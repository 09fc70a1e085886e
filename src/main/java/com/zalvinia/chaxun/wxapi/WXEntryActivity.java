/*
 * An empty subclass; all WeChat callback handling is inherited from WXCallbackActivity.
 */
package com.zalvinia.chaxun.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
