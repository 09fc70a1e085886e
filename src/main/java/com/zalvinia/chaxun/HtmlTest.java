/*
 * Bridges JavaScript running in a WebView to the app. The page calls callHandler with a JSON
 * string, which Gson parses into an action plus params, and a switch sends each known action to a
 * private helper. Most helpers check their required fields and forward the values to the
 * JsCallJava callback set through setJcj. open.browser and some open.target cases start activities
 * through the stored Context instead. The appId and url given to the constructor decide whether
 * open.target is handled by the callback or opens a new screen, and setJcj must be called before
 * any action reaches a helper that uses jcj.
 */
package com.zalvinia.chaxun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalvinia.chaxun.bean.HtmlSendMsg;
import com.zalvinia.chaxun.bean.HtmlSendMsg.Params;
import com.zalvinia.chaxun.bean.HtmlSendMsg.Params.ShareInfoBean;
import com.zalvinia.chaxun.utils.MyTextUtils;

import org.senydevpkg.utils.ALog;

public class HtmlTest {
	private String TAG = "HtmlTest";
	public JsCallJava jcj;
	private Context context;
	private String appId, url;

	/**
	 * appId and url are compared against incoming targets in excuteTarget to choose between
	 * calling back into jcj and launching a new activity.
	 */
	public HtmlTest(Context context, String appId, String url) {
		this.context = context;
		this.appId = appId;
		this.url = url;
	}

	/**
	 * js调用android的方法
	 */
	@JavascriptInterface
	// 别忘了添加这个
	public void asyncTest(final String str, String s) {
		// Passes only str on to the callback, and jcj must already be set through setJcj.
		jcj.callJava(str);
	}

	public void setJcj(JsCallJava jcj) {
		this.jcj = jcj;
	}

	/**
	 * Implemented by the host screen. Each method receives values that one helper below pulls out
	 * of Params.
	 */
	public interface JsCallJava {

		public void callJava(String s);

		public void clickMsg(String key);

		public void locaTion();

		public void photo();

		public void camera();

		public void eventMsg(String event);

		public void helpMsg();

		public void sendMsg(String msg);

		public void ocr();

		public void pay(String orderId);

		public void createOrder(String goodsCatId, String goodsId, String quantity, String extend);

		public void refreshUrl(String url, String post, ShareInfoBean share_info);

		public void toActivity(String target, String msg);

		public void htmlShare(String title, String desc, String info, String url, String share_type);
		public void shareParam(String share_type,String title,String desc,String icon,String url);
	}

	@JavascriptInterface
	public void callHandler(String json) {
		// A null or empty message is ignored without logging.
		if (!TextUtils.isEmpty(json)) {
			ALog.i("json是  "+json);
			Gson gson = new Gson();
			// Gson throws JsonSyntaxException out of this method when the string is not valid
			// JSON.
			HtmlSendMsg htmlSendMsg = gson.fromJson(json, HtmlSendMsg.class);
			if (htmlSendMsg != null) {
				String action = htmlSendMsg.getAction();
				Params params = htmlSendMsg.getParams();
				// A message that lacks an action or params is dropped. An action string not listed
				// below falls through the switch with no effect.
				if (!TextUtils.isEmpty(action) && params != null) {
					switch (action) {
					case "send.message":
						excuteSendMsg(params);
						break;
					case "share.moments":
						excuteShare(params);
						break;
					case "open.target":
						excuteTarget(params);
						break;
					case "open.browser":
						excuteBrowser(params);
						break;
					case "goods.buy":
						executeCreateOrder(params);
						break;
					case "payment":
						executePay(params);
						break;
					case "share.config":
						executeShareConfig(params);
						break;
					}
				}
			}
		}
	}

	private void executeShareConfig(Params params) {
		String share_type=params.getShare_type();
		String title=params.getTitle();
		String desc=params.getDesc();
		String icon=params.getIcon();
		String url=params.getUrl();
		// Forwards without any checks, so any of the five values may be null.
		jcj.shareParam(share_type, title, desc, icon, url);
	}

	private void executePay(Params params) {
		String order_id = params.getOrder_id();
		// A payment is requested only when the order id passes MyTextUtils.isNull.
		if (!MyTextUtils.isNull(order_id)) {
			jcj.pay(order_id);
		}
	}

	private void executeCreateOrder(Params params) {
		String goods_cat_id = params.getGoods_cat_id();
		String goods_id = params.getGoods_id();
		String quantity = params.getQuantity();
		String extendsX = params.getExtendsX();
		// Category and goods id are required, while quantity and extendsX are forwarded even when
		// null.
		if (!MyTextUtils.isNull(goods_cat_id)&& !MyTextUtils.isNull(goods_id)) {
			jcj.createOrder( goods_cat_id, goods_id, quantity, extendsX);
		}
	}

	private void excuteOcr() {
		jcj.ocr();
	}

	private void excuteShare(Params params) {
		String title = params.getTitle();
		String desc = params.getDesc();
		String icon = params.getIcon();
		String url = params.getUrl();
		String share_type = params.getShare_type();
		// Title, desc, icon and url must all be non-empty, but share_type is passed as is. icon
		// goes into the third parameter of htmlShare, the one named info.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(icon) && !TextUtils.isEmpty(url)) {
			jcj.htmlShare(title, desc, icon, url, share_type);
		}
	}

	private void excuteBrowser(Params params) {
		String url = params.getUrl();
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	private void excuteTarget(Params params) {
		String kind = params.getKind();
		String target = params.getTarget();
		String msg_type = params.getMsg_type();
		String content = params.getContent();
		String post = params.getPost();
		ShareInfoBean share_info = params.getShare_info();
		// kind "1" opens a chat target and kind "2" opens a page. Any other kind does nothing.
		if ("1".equals(kind)) {
			if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(msg_type)) {
				// For example, with appId "a1", a target of "a1" is handled by the host through
				// toActivity, while "b2" starts ChatDetailActivity with targetapp "b2".
				if (target.equals(appId)) {
					jcj.toActivity(msg_type, content);
				} else {
					Intent i = new Intent(context, ChatDetailActivity.class);
					i.putExtra("targetapp", target);
					i.putExtra("msg_type", msg_type);
					if (!TextUtils.isEmpty(content)) {
						i.putExtra("Content", content);
					}
					context.startActivity(i);
				}
			}
		} else if ("2".equals(kind)) {
			if (!TextUtils.isEmpty(target)) {
				// Compares against the url field from the constructor, not the local variable. The
				// same URL refreshes in place with post and share_info, and a different one opens
				// AppDetailActivity.
				if (url.equals(target)) {
					jcj.refreshUrl(target, post, share_info);
				} else {
					Intent intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("url", target);
					intent.putExtra("post", post);
					if (share_info != null) {
						intent.putExtra("shareTitle", share_info.getTitle());
						intent.putExtra("shareDesc", share_info.getDesc());
						intent.putExtra("shareIcon", share_info.getIcon());
						intent.putExtra("shareUrl", share_info.getUrl());
					}else {
						intent.putExtra("shareTitle","");
						intent.putExtra("shareDesc", "");
						intent.putExtra("shareIcon", "");
						intent.putExtra("shareUrl", "");
						intent.putExtra("shareConfig", "shareNull");
					}
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Dispatches on msg_type. click, event and text need their own non-empty field, the other
	 * types call back with no arguments, and unknown types do nothing.
	 */
	public void excuteSendMsg(Params params) {
		String msg_type = params.getMsg_type();
		if (!TextUtils.isEmpty(msg_type)) {
			switch (msg_type) {
			case "click":
				String key = params.getKey();
				if (!TextUtils.isEmpty(key)) {
					jcj.clickMsg(key);
				}
				break;
			case "location":
				jcj.locaTion();
				break;
			case "pic_sysphoto":
				jcj.photo();
				break;
			case "pic_syscamera":
				jcj.camera();
				break;
			case "event":
				String event = params.getEvent();
				if (!TextUtils.isEmpty(event)) {
					jcj.eventMsg(event);
				}
				break;
			case "help":
				jcj.helpMsg();
				break;
			case "ocr_syscamera":
				excuteOcr();
				break;
			case "text":
				String content = params.getContent();
				if (!TextUtils.isEmpty(content)) {
					jcj.sendMsg(content);
				}
				break;
			}
		}
	}
}
