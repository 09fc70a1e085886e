/*
 * Receives share requests from a WebView page. callHandler parses the JSON with Gson into a
 * ShareBean. When the action is "share.config" and params are present, executShare passes the
 * share type, title, description, icon and url to the JsToShare given to the constructor. An
 * "open.target" action is matched but does nothing.
 */
package com.zalvinia.chaxun;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalvinia.chaxun.bean.ShareBean;

public class ShareJs {

    private JsToShare jsToShare;

    public ShareJs(JsToShare jsToShare) {
        this.jsToShare = jsToShare;
    }

    //解析
    @JavascriptInterface
    public void callHandler(String result) {
        if(!TextUtils.isEmpty(result)){
            Log.i("分享数据是:",result);
            Gson gson = new Gson();
            ShareBean shareBean = gson.fromJson(result, ShareBean.class);
            if(shareBean != null){
                String action = shareBean.getAction();
                ShareBean.ParamsBean params = shareBean.getParams();
                // A request missing either its action or its params is dropped without calling the
                // listener.
                if(!TextUtils.isEmpty(action) && params!=null){
                    if("share.config".equals(action)){
                        //执行分享的操作
                        executShare(params);
                    }else if("open.target".equals(action)){
                        //跳转的操作
                    }
                }
            }
        }
    }

    private void executShare(ShareBean.ParamsBean params) {
        String share_type = params.getShare_type();
        String title = params.getTitle();
        String desc = params.getDesc();
        String icon = params.getIcon();
        String url = params.getUrl();

        jsToShare.shareParam(share_type,title,desc,icon,url);
    }

    public interface JsToShare{
        void shareParam(String share_type, String title, String desc, String icon, String url);
    }
}
