/*
 * Empty subclass that takes all behaviour from Umeng's WBShareCallBackActivity.
 */
package com.zalvinia.chaxun;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
