/*
 * Shows a web page named in the launching Intent's extras inside a WebView, and lets the user
 * share it, copy its address, reload it or capture it as an image. onCreate looks up the views,
 * reads the extras and sets up the WebView with JavaScript, an extended user agent and the
 * jsTraffic bridge, then loads the page by GET or POST. Load results, the page title and share
 * parameters sent through the bridge are stored in fields (isFalse, canRefreah, loadstate,
 * webTitle, the share strings and MshareType). The share popup's click handler later reads these
 * fields to choose a share mode and fill in defaults. File inputs in the page open a chooser
 * dialog, and its result returns through onActivityResult to whichever upload callback is pending.
 */
package com.zalvinia.chaxun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.bean.HtmlSendMsg;
import com.zalvinia.chaxun.listener.ReWebChomeClient;
import com.zalvinia.chaxun.utils.CutScreenUtils;
import com.zalvinia.chaxun.utils.GetLocalVerSion;
import com.zalvinia.chaxun.utils.ImageUtils;
import com.zalvinia.chaxun.utils.MyTextUtils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.utils.SpUtils;
import com.zalvinia.chaxun.utils.UploadFileUtil;
import com.zalvinia.chaxun.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.senydevpkg.utils.ALog;

/**
 * 网页详情页
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Screenshots are written to this directory by cutShootIntent before their path is passed to
	 * ShareImageActivity. The value is built once, when the class loads.
	 */
	public static final String SHOTPATH = Environment
			.getExternalStorageDirectory().toString() + "/SHOTPATH/";
	/**
	 * showOptions passes these codes to startActivityForResult. onActivityResult handles both in
	 * the same branch and resolves the file path through UploadFileUtil.
	 */
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private TextView tv_failed, tv_title;
	private WebView wv_content;
	private LinearLayout pb_loading;
	/**
	 * Holds the address from the "url" extra. initWebView runs only when it is non-null, the copy
	 * item copies it, and onReceivedTitle uses it as the fallback title. Later navigation and
	 * refreshUrl never change it.
	 */
	String url;
	private ImageView iv_back, iv_share, iv_shadow;//iv_share分享跳转，iv_shadow弹出时设置下方阴影
	private RelativeLayout rl_content;
	private TextView tv_failed_network;
	/**
	 * Holds the intent last launched by showOptions. onActivityResult passes it to
	 * UploadFileUtil.retrievePath together with the result data.
	 */
	private Intent mSourceIntent;
	/**
	 * checkNetState inflates this hint view once and reuses it. Each call adds it to rl_content
	 * and removes it when the fade ends.
	 */
	View tips;
	/*页面加载是否出错*/
	private boolean isFalse;
	/**
	 * Set when a load fails. While it is true, the next ACTION_DOWN that reaches onTouchEvent
	 * clears it and reloads, so one touch starts one retry.
	 */
	private boolean canRefreah;
	/**
	 * Pending file-chooser callbacks: openFileChooserCallBack sets the single-Uri form and
	 * showFileChooserCallBack sets the array form. Each is set back to null as soon as it has been
	 * given a value, so a later result cannot reach it again.
	 */
	private ValueCallback<Uri> mUploadMsg;
	private ValueCallback<Uri[]> mUploadMsg5Plus;
	/**
	 * These start from the Intent extras and can be overwritten by shareParam and refreshUrl.
	 * executeShareData fills any that are still empty just before a share.
	 */
	private String shareTitle, shareDesc, shareIcon, shareUrl;
	/**
	 * A new popup is created on every share-button click. checkNetState reads its content height
	 * to place the hint above it.
	 */
	private SelectPicPopupWindow popupWindow;
	private UMWeb web;
	private String title, post;
	private UMShareAPI mShareAPI;
	/**
	 * Cached image for share type "3". executeShareData builds it only while it is null, and
	 * shareParam type "3" sets it back to null so the new icon is used.
	 */
	private UMImage image;
	private int height;
	private String shareConfig, MshareType; // shareConfig 分享配置，shareType分享类型 1 分享功能 2 截图分享 3 图片分享
	/**
	 * Set to true by onPageFinished after a load without error, and never set back to false in
	 * this class. It switches the board to the full icon set and lets webTitle become the share
	 * title.
	 */
	private boolean loadstate = false;
	private String webTitle; //webview本身的title
	/**
	 * shareParam sets this for each of its three known types.
	 */
	private boolean isJsTraffic = false; //判断是否调用JS  为true时不能走网页自己的title


	// 状态栏、导航栏透明
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailapp);
		// 兼容4.4以上的系统(4.4))
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// initView must run first: initData uses iv_share and tv_title, and through initWebView it
		// uses the WebView and the loading and error views, all of which initView looks up.
		initView();
		initData();
		initListener();
		initShare();
		fixDirPath();
	}

	private void initView() {
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		wv_content = (WebView) findViewById(R.id.wv);
		pb_loading = (LinearLayout) findViewById(R.id.pb_loading);
		tv_failed = (TextView) findViewById(R.id.tv_failed);
		tv_failed_network = (TextView) findViewById(R.id.tv_failed_network);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_shadow = (ImageView) findViewById(R.id.iv_shadow);//隐藏的阴影
	}

	/**
	 * Always "-1" in this class; it is passed to HtmlTest when the bridge is registered.
	 */
	private String appId = "-1";

	private void initData() {
		// 取得URL数据
		Intent intent = getIntent();
		url = intent.getStringExtra("url"); // 链接
		title = intent.getStringExtra("title");
		post = intent.getStringExtra("post");
		shareTitle = intent.getStringExtra("shareTitle");// 分享标题
		shareDesc = intent.getStringExtra("shareDesc");// 分享文字描述
		shareIcon = intent.getStringExtra("shareIcon");// 分享图标路径
		shareUrl = intent.getStringExtra("shareUrl");// 分享链接
		MshareType = intent.getStringExtra("shareType");// 分享类型 正常分享1，截屏分享2

		shareConfig = intent.getStringExtra("shareConfig");

		if ("titleNull".equals(shareTitle)) {
			iv_share.setVisibility(View.VISIBLE);
		} else {
			iv_share.setVisibility(View.VISIBLE);
		}
		// With no url nothing is loaded. With no title the layout's own title text stays.
		if (url != null) {
			initWebView();
		}
		if (title != null) {
			tv_title.setText(title);
		}
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	private void initShare() {
		mShareAPI = UMShareAPI.get(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		// This method runs again on every retry (from onTouchEvent and from the refresh item), so
		// each call reapplies the settings, registers a new bridge object and reloads the Intent's
		// url. The drawing cache lets getDrawingCache return the rendered page for cutShootIntent
		// and createShareIcon.
		wv_content.setDrawingCacheEnabled(true);
		WebSettings settings = wv_content.getSettings();
		settings.setBuiltInZoomControls(true); // 显示放大缩小
		settings.setUseWideViewPort(true);


		wv_content.setHorizontalScrollBarEnabled(false);
		wv_content.setVerticalScrollBarEnabled(false);
		// When offline, cached content is used if present and the spinner stays hidden. When
		// online, normal cache rules apply and the spinner shows until progress or onPageFinished
		// hides it.
		if (!NetUtils.isNetWorkConnected(this)) { // 网络断开
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			pb_loading.setVisibility(View.INVISIBLE);
		} else { // 网络正常
			pb_loading.setVisibility(View.VISIBLE);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setDisplayZoomControls(false);

		// 修改UserAgent
		String useragent = settings.getUserAgentString()
				+ " " + ChaXunFiled.HshdChaxun + "/"
				+ NetUtils.getAppMetaData(this, ChaXunFiled.Channel_ID)
				+ "/"
				+ GetLocalVerSion.getLoaclVersion(this);
		// The user agent is the current one, followed by a space and then the app marker, the
		// channel metadata value and the local version joined by "/".
		Log.i("代理 ", useragent);
		settings.setUserAgentString(useragent);

		// 注册JS接口
		HtmlTest htmlTest = new HtmlTest(this, appId, url);
		// Page scripts can call this object as window.jsTraffic. JsShareParam is set as its
		// JsCallJava callback on the next line.
		wv_content.addJavascriptInterface(htmlTest, "jsTraffic");
		// 回调  Js可以传过来新的url，在调用webView加载
		htmlTest.setJcj(new JsShareParam());

		// A post body that is neither empty nor the literal text "null" is sent as a POST, encoded
		// with the platform default charset. Otherwise the page is loaded by GET.
		if (!TextUtils.isEmpty(post) && !"null".equals(post)) {
			ALog.i("post数据" + post);
			wv_content.postUrl(url, post.getBytes());
		} else {
			wv_content.loadUrl(url);
		}

		// 加快HTML网页加载完成速度
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 图片加载 加速
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KITKAT and later, images load with the page. On older versions they are held back
			// until onPageFinished turns image loading on.
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}
		wv_content.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("WEBVIEW", "页面加载开始");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("WEBVIEW", "页面加载完成了");

				// WebView calls onPageFinished even after onReceivedError, so isFalse decides here
				// whether the page or one of the two failure texts is shown. Connectivity picks
				// the text: the network message when offline, the general one otherwise.
				pb_loading.setVisibility(View.INVISIBLE);
				wv_content.setVisibility(View.VISIBLE);
				if (!wv_content.getSettings().getLoadsImagesAutomatically()) {
					wv_content.getSettings().setLoadsImagesAutomatically(true);
				}
				if (isFalse) {
					if (!NetUtils.isNetWorkConnected(AppDetailActivity.this)) {
						canRefreah = true;
						wv_content.setVisibility(View.GONE);
						tv_failed_network.setVisibility(View.VISIBLE);
						tv_failed.setVisibility(View.INVISIBLE);
					} else {
						wv_content.setVisibility(View.INVISIBLE);
						tv_failed_network.setVisibility(View.INVISIBLE);
						tv_failed.setVisibility(View.VISIBLE);
					}
				} else {
					// Marks the page as loaded and runs a script that calls jsAppBridge.callJs
					// with the share.config action. Because of the guard, the script does nothing
					// on pages without window.jsAppBridge.
					loadstate = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wv_content
									.loadUrl("javascript:(function(){window.jsAppBridge&&jsAppBridge.callJs('{\"action\":\"share.config\"}');})();");
						}
					});

				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													String url) {
				// Returning true keeps the WebView from loading the URL. tel:, smsto: and mailto:
				// links are passed to other apps and always swallowed. Other links get the default
				// WebViewClient answer unless the pay-intercept list matches.
				boolean isintercept = true;
				// The intercept list is read again on every navigation, so a change to the stored
				// value applies from the next link.
				String payUrlIntercept = SpUtils.getPayUrlIntercept(
						AppDetailActivity.this, null);
				ALog.i("测试拦截url  " + payUrlIntercept);
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent); // 内部消化掉
				} else if (url.startsWith("smsto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					intent.putExtra("sms_body", "请输入内容");
					startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
					intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
					startActivity(intent); // intent指向邮件应用
				} else if (!MyTextUtils.isNull(payUrlIntercept)) { // 如果不为空，走这个逻辑
					// If any fragment of the stored list appears anywhere in the URL, the URL
					// opens in PayActivity instead, and the WebView goes back one page. For
					// example, with fragments A and B, a URL containing B is intercepted and one
					// without either loads normally.
					if (!isIntercept(payUrlIntercept, url)) {
						isintercept = super.shouldOverrideUrlLoading(view, url);
					} else {
						ALog.i("是否跳转activity");
						Intent intent = new Intent();
						intent.setClass(AppDetailActivity.this,
								PayActivity.class);
						Bundle bn = new Bundle();
						bn.putString("pay_url", url);
						intent.putExtras(bn);
						startActivity(intent);
						AppDetailActivity.this.overridePendingTransition(
								R.anim.anim_pre_in, R.anim.anim_pre_out);
						wv_content.goBack();
					}
				} else {
					ALog.i("是否跳转" + url);
					isintercept = super.shouldOverrideUrlLoading(view, url);
				}
				return isintercept;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("WEBVIEW", "页面出错了");
				// isFalse keeps onPageFinished and onProgressChanged from revealing the WebView
				// again, and canRefreah lets the next touch retry. Connectivity decides which
				// failure text appears.
				isFalse = true;
				canRefreah = true;
				pb_loading.setVisibility(View.INVISIBLE);
				wv_content.setVisibility(View.GONE);
				if (!NetUtils.isNetWorkConnected(AppDetailActivity.this)) {
					tv_failed_network.setVisibility(View.VISIBLE);
					tv_failed.setVisibility(View.INVISIBLE);
				} else {
					tv_failed_network.setVisibility(View.INVISIBLE);
					tv_failed.setVisibility(View.VISIBLE);
				}
			}
		});

		ReWebChomeClient reWebChomeClient = new ReWebChomeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				ALog.i("WEBVIEW 进度 " + newProgress);
				// Once progress passes 10 on a load that has not failed, the page is shown and the
				// spinner and error texts are hidden, usually well before onPageFinished.
				if (newProgress > 10 && !isFalse) {
					tv_failed_network.setVisibility(View.INVISIBLE);
					tv_failed.setVisibility(View.INVISIBLE);
					pb_loading.setVisibility(View.INVISIBLE);
					wv_content.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// An empty title, or one containing "Untitled", falls back to the activity's url
				// field, which is the Intent's address and not the page currently shown.
				if (!TextUtils.isEmpty(title) && !title.contains("Untitled")) {
					webTitle = title;
				} else {
                    webTitle = url;
				}
			}
		};
		// Page file inputs reach UploadCallBack, which stores the callback and opens the
		// picture-source dialog.
		reWebChomeClient.setOpenFileChooserCallBack(new UploadCallBack());
		wv_content.setWebChromeClient(reWebChomeClient);
	}

	/**
	 * Splits the stored list on ChaXunFiled.payUrl_intercept (String.split treats it as a regular
	 * expression). Returns true at the first piece found anywhere in url, and false when none is
	 * found.
	 */
	private boolean isIntercept(String payUrlIntercept, String url) {
		String[] split = payUrlIntercept
				.split(ChaXunFiled.payUrl_intercept);
		boolean isIntercept = false;
		for (int i = 0; i < split.length; i++) {
			if (url.contains(split[i])) {
				isIntercept = true;
				break;
			}
		}
		return isIntercept;
	}

	/**
	 * Activity.onTouchEvent receives only touches that no view consumed. After a failure the
	 * WebView is GONE, so such a touch restarts the load; clearing canRefreah here allows only one
	 * retry per failure.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && canRefreah) {
			pb_loading.setVisibility(View.VISIBLE);
			tv_failed_network.setVisibility(View.INVISIBLE);
			tv_failed.setVisibility(View.INVISIBLE);
			isFalse = false;
			canRefreah = false;
			initWebView();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Back always closes the activity; it does not step through WebView history.
		if (R.id.iv_back == v.getId()) {
			finish();
			this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		} else if (R.id.iv_share == v.getId()) {
			// Each click builds a fresh popup. showShareBoard chooses its icon set before it is
			// shown, and the dismiss listener hides the shadow turned on here.
			popupWindow = new SelectPicPopupWindow(AppDetailActivity.this,
					itemsOnClick);
			showShareBoard(popupWindow);
			popupWindow.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
			iv_shadow.setVisibility(View.VISIBLE);
			popupWindow.setOnDismissListener(new poponDismissListener());
			height = popupWindow.getHeight();
		}
	}

	// 为弹出窗口SelectPicPopupWindow实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			// When the page has loaded, no share config came with the Intent and the bridge sent
			// no parameters, the page's own title replaces the share title before defaults are
			// applied.
			if (loadstate && !isJsTraffic && "shareNull".equals(shareConfig) && !TextUtils.isEmpty(webTitle)) {
                shareTitle = webTitle;
			}
			executeShareData();
			// Type "3" shares the cached image only: the text fields are cleared after defaults
			// fill them, and control continues to the platform switch. Type "2" turns every
			// platform item into a screenshot and then returns, so the screenshot, refresh and
			// copy items do nothing in that mode.
			if ("3".equals(MshareType)) {
				shareTitle = "";
				shareDesc = "";
				shareUrl = "";
			}else if ("2".equals(MshareType)){
				switch (v.getId()) {
					case R.id.tv_qq: // qq
						cutShootIntent();
						break;
					case R.id.tv_wb: // 微博
						cutShootIntent();
						break;
					case R.id.tv_wx: // 微信
						cutShootIntent();
						break;
					case R.id.tv_pyq: // 朋友圈
						cutShootIntent();
						break;
					case R.id.tv_qqk: // qq空间
						cutShootIntent();
						break;
					default:
						break;
				}
				return;
			}
			switch (v.getId()) {
				case R.id.tv_qq: // qq
					if (NetUtils.isNetWorkConnected(AppDetailActivity.this)) {
						shareOnqq();
					} else {
						// While offline, tapping a platform shows the fading hint instead of
						// sharing.
						checkNetState();
					}
					break;
				case R.id.tv_wb: // 微博
					if (NetUtils.isNetWorkConnected(AppDetailActivity.this)) {
						// If the SHARE_MEDIA.SINA client is installed, authorization runs first
						// and umAuthListener shares when it finishes or fails. Without the client,
						// the share runs directly.
						if(mShareAPI.isInstall(AppDetailActivity.this, SHARE_MEDIA.SINA)){
							SHARE_MEDIA platform = SHARE_MEDIA.SINA;
							mShareAPI.doOauthVerify(AppDetailActivity.this, platform, umAuthListener);
						} else {
							shareOnSina();
						}
					} else {
						checkNetState();
					}
					break;
				case R.id.tv_wx: // 微信
					if (NetUtils.isNetWorkConnected(AppDetailActivity.this)) {
						shareOnWx();
					} else {
						checkNetState();
					}
					break;
				case R.id.tv_pyq: // 朋友圈
					if (NetUtils.isNetWorkConnected(AppDetailActivity.this)) {
						shareOnPyq();
					} else {
						checkNetState();
					}
					break;
				case R.id.tv_qqk: // qq空间
					if (NetUtils.isNetWorkConnected(AppDetailActivity.this)) {
						shareOnqqk();
					} else {
						checkNetState();
					}
					break;
				case R.id.tv_screenshot: // 截屏
					cutShootIntent();
					break;
				// Reloads the Intent's url, not the current page. Unlike onTouchEvent, this leaves
				// canRefreah as it is.
				case R.id.tv_refresh: // 刷新
					pb_loading.setVisibility(View.VISIBLE);
					tv_failed_network.setVisibility(View.INVISIBLE);
					tv_failed.setVisibility(View.INVISIBLE);
					isFalse = false;
					initWebView();

					break;
				case R.id.tv_copy:
					// Copies the address from the Intent, not the address currently displayed.
					if (!TextUtils.isEmpty(url)) {
						ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cm.setText(url);
						Toast.makeText(AppDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AppDetailActivity.this, "内容为空,复制失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the share library, including results for the image requests.
		mShareAPI.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as a cancelled picker, gives null to both pending
		// callbacks and clears them.
		if (resultCode != Activity.RESULT_OK) { // 失败处理
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);

				mUploadMsg = null;
			}
			if (mUploadMsg5Plus != null) {
				mUploadMsg5Plus.onReceiveValue(null);

				mUploadMsg5Plus = null;
			}
		} else {
			switch (requestCode) {
				case REQUEST_CODE_PICK_IMAGE:
				case REQUEST_CODE_IMAGE_CAPTURE:
					try {
						// A picture result with no pending callback is ignored.
						if (mUploadMsg == null && mUploadMsg5Plus == null) {
							break;
						}
						String sourcePath = UploadFileUtil.retrievePath(this, mSourceIntent, data);

						// If mUploadMsg is null here, the check above guarantees mUploadMsg5Plus
						// is not, so the else branches can call it directly. An empty or missing
						// file gives null.
						if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
							Log.w("h5选择图片", "sourcePath empty or not exists.");
							if (mUploadMsg != null) {
								mUploadMsg.onReceiveValue(null);
								mUploadMsg = null;
							} else {
								mUploadMsg5Plus.onReceiveValue(null);
								mUploadMsg5Plus = null;
							}
							break;
						}

						// The file is delivered as a file Uri: a single Uri for the older
						// callback, or a one-element array for the newer one.
						Uri uri = Uri.fromFile(new File(sourcePath));
						if (mUploadMsg != null) {
							mUploadMsg.onReceiveValue(uri);
							mUploadMsg = null;
						}else {
							mUploadMsg5Plus.onReceiveValue(new Uri[]{uri});
							mUploadMsg5Plus = null;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 执行分享变量
	 */
	private void executeShareData() {
		// 如果获取不到信息，就设置成默认信息
		if (MyTextUtils.isNull(shareIcon)) {
			// Each missing field gets a default. The title is settled before the description
			// because the description embeds it: title X gives 我在看【X】，分享给你，快来看看吧！. The title
			// copied from webTitle can itself still be null.
			shareIcon = "https://img.appsite.example/share/ico.png";
		}
		if (MyTextUtils.isNull(shareTitle)) {
			shareTitle = webTitle;
		}
		if (MyTextUtils.isNull(shareDesc)) {
			shareDesc = "我在看【" + shareTitle + "】，分享给你，快来看看吧！";
		}
		if (MyTextUtils.isNull(shareUrl)) {
			shareUrl = "https://m.appsite.example/";
		}
		// The image is built once and reused until shareParam type "3" clears it. Its thumbnail is
		// always the bundled thumb drawable.
		if (!TextUtils.isEmpty(shareIcon) && image == null) {
			image = new UMImage(this, shareIcon);
			image.setThumb(new UMImage(this, R.drawable.thumb));
		}
	}

	/**
	 * 检测提示 动画
	 */
	public void checkNetState() {
		if (tips == null) {
			tips = View.inflate(AppDetailActivity.this, R.layout.item_tips, null);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom margin equals the popup content's measured height, which places the hint just
		// above the share board.
		params.bottomMargin = popupWindow.getContentView().getMeasuredHeight();
		tips.setLayoutParams(params);
		rl_content.addView(tips);

		AlphaAnimation alpaha = new AlphaAnimation(1.0f, 0.0f);
		alpaha.setDuration(2000);
		// fillAfter keeps the hint transparent after the 2000 ms fade until onAnimationEnd removes
		// it. The share button cannot be clicked while the fade runs.
		alpaha.setFillAfter(true);
		tips.startAnimation(alpaha);
		alpaha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_share.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_share.setClickable(true);
				if (tips != null) {
					rl_content.removeView(tips);
				}
			}
		});
	}

	/**
	 * 分享到新浪微博平台
	 */
	public void shareOnSina() {
		// Type "3" shares only the cached image, and shares nothing if that image is null. Any
		// other type shares a web card built from the url, title, icon thumbnail and description,
		// with the title also sent as text.
		if ("3".equals(MshareType)) {
			if (image != null) {
				new ShareAction(this)
						.withMedia(image)
						.setPlatform(SHARE_MEDIA.SINA)
						.setCallback(umShareListener)
						.share();
			}
		} else {
			web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);
			web.setThumb(new UMImage(this, shareIcon));
			web.setDescription(shareDesc);
			new ShareAction(this).withText(shareTitle).withMedia(web)
					.setPlatform(SHARE_MEDIA.SINA)
					.setCallback(umShareListener).share();
		}
	}

	/**
	 * 分享到QQ平台
	 */
	public void shareOnqq() {
		// Uses the same two modes as shareOnSina, for SHARE_MEDIA.QQ.
		if ("3".equals(MshareType)) {
			if (image != null) {
				new ShareAction(this)
						.withMedia(image)
						.setPlatform(SHARE_MEDIA.QQ)
						.setCallback(umShareListener)
						.share();
			}
		} else {
			web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);
			web.setThumb(new UMImage(this, shareIcon));
			web.setDescription(shareDesc);
			new ShareAction(this).withText(shareTitle).withMedia(web)
					.setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
					.share();
		}

	}

	/**
	 * 分享到QQ空间平台
	 */
	public void shareOnqqk() {
		// Uses the same two modes as shareOnSina, for SHARE_MEDIA.QZONE.
		if ("3".equals(MshareType)) {
			if (image != null) {
				new ShareAction(this)
						.withMedia(image)
						.setPlatform(SHARE_MEDIA.QZONE)
						.setCallback(umShareListener)
						.share();
			}
		} else {
			web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);
			web.setThumb(new UMImage(this, shareIcon));
			web.setDescription(shareDesc);
			new ShareAction(this).withText(shareTitle).withMedia(web)
					.setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
					.share();
		}
	}

	/**
	 * 分享到微信平台
	 */
	public void shareOnWx() {
		// Uses the same two modes as shareOnSina, for SHARE_MEDIA.WEIXIN.
		if ("3".equals(MshareType)) {
			if (image != null) {
				new ShareAction(this)
						.withMedia(image)
						.setPlatform(SHARE_MEDIA.WEIXIN)
						.setCallback(umShareListener)
						.share();
			}
		} else {
			web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);
			web.setThumb(new UMImage(this, shareIcon));
			web.setDescription(shareDesc);
			new ShareAction(this).withText(shareTitle).withMedia(web)
					.setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(umShareListener).share();
		}
	}

	/**
	 * 分享到微信朋友圈平台
	 */
	public void shareOnPyq() {
		// Uses the same two modes as shareOnSina, for SHARE_MEDIA.WEIXIN_CIRCLE.
		if ("3".equals(MshareType)) {
			if (image != null) {
				new ShareAction(this)
						.withMedia(image)
						.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener)
						.share();
			}
		} else {
			web = new UMWeb(shareUrl);
			web.setTitle(shareTitle);
			web.setThumb(new UMImage(this, shareIcon));
			web.setDescription(shareDesc);
			new ShareAction(this).withText(shareTitle).withMedia(web)
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(umShareListener).share();
		}
	}


	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets the alpha of the whole window, from 0.0 (transparent) to 1.0 (opaque).
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the popup from outliving the window it was shown on.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	// 授权回调
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
			// Only the SHARE_MEDIA.SINA path starts authorization in this class, and completing it
			// leads straight to shareOnSina. For any other platform, this same listener requests
			// the platform info.
			if (platform == SHARE_MEDIA.SINA) {
				shareOnSina();
			} else {
				mShareAPI.getPlatformInfo(AppDetailActivity.this, platform, umAuthListener);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
			// Even after an authorization error, sharing falls back to shareOnSina.
			if (platform == SHARE_MEDIA.SINA) {
				shareOnSina();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
		}
	};

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			// The platform is compared by enum name so that favorites get their own message.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(getApplicationContext(), " 收藏成功啦", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), " 分享成功啦", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(getApplicationContext(), " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(getApplicationContext(), " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page and session tracking are paired with the matching calls in onPause.
		MobclickAgent.onPageStart("AppDetailActivity"); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AppDetailActivity");
		MobclickAgent.onPause(this); //统计时长
	}

	/**
	 * 图片合成
	 */
	public Bitmap createShareIcon() {
		// Uses the WebView's drawing cache, enabled in initWebView, and passes it with the
		// downloadimage drawable to ImageUtils.mergeBitmap_TB.
		Bitmap shotBitmap = wv_content.getDrawingCache();
		//取得拼接到底部的图片
		Bitmap downloadImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.downloadimage);
		return ImageUtils.mergeBitmap_TB(shotBitmap, downloadImage, false);
	}

	private void showShareBoard(SelectPicPopupWindow popupWindow) {

		// The board gets the "new" icon set only when shareConfig is "shareNull" and the page has
		// not finished loading; every other case gets "all".
		if ("shareNull".equals(shareConfig)) { // 如果传来空值
			if (loadstate) { // 页面load完成时候
				popupWindow.setIconState("all");
			} else {
				popupWindow.setIconState("new");
			}
		} else {
			popupWindow.setIconState("all");
		}

	}

	/**
	 * 截屏并跳转到分享图片页面
	 */
	public void cutShootIntent() {
		// The capture runs after ChaXunFiled.delayTiem ms. It uses a Handler bound to the calling
		// thread's Looper, so callers must be on a Looper thread; shareParam calls it from
		// runOnUiThread.
		Handler handler = new Handler();
		Runnable updateThread = new Runnable() {
			@Override
			public void run() {
				Bitmap shotBitmap = wv_content.getDrawingCache();
				String shotpath = null;
				try {
					// On IOException shotpath stays null, and no activity is opened.
					shotpath = CutScreenUtils.saveToSD(shotBitmap, SHOTPATH);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(shotpath)) {
					Intent intent = new Intent(AppDetailActivity.this,
							ShareImageActivity.class);
					intent.putExtra("shotPath", shotpath);
					startActivity(intent);
				}
			}
		};
		handler.postDelayed(updateThread, ChaXunFiled.delayTiem);
		wv_content.destroyDrawingCache();
	}


	/**
	 * 选择照相还是相机获取的方式
	 */
    public void showOptions() {
        // Item 0 picks an existing picture and any other item takes a photo, each with its own
        // request code. Cancelling the dialog reaches ReOnCancelListener.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setOnCancelListener(new ReOnCancelListener());
        alertDialog.setTitle(R.string.options);
        alertDialog.setItems(R.array.options,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, final int which) {
                        if (which == 0) {
                            mSourceIntent = UploadFileUtil.choosePicture();
                            startActivityForResult(mSourceIntent,
                                    REQUEST_CODE_PICK_IMAGE);
                        } else {
                            mSourceIntent = UploadFileUtil.takeBigPicture();
                            startActivityForResult(mSourceIntent,
                                    REQUEST_CODE_IMAGE_CAPTURE);
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Gives null to whichever upload callback is pending and clears it when the dialog is
     * cancelled, so the page's file input gets an answer.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(null);
                mUploadMsg5Plus = null;
            }
        }
    }

	/**
	 * Both methods store their callback in the matching field and then open the same dialog.
	 */
	private class UploadCallBack implements ReWebChomeClient.OpenFileChooserCallBack {
		@Override
		public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMsg = uploadMsg;
			showOptions();
		}

		@Override
		public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
            mUploadMsg5Plus = filePathCallback;
            showOptions();
		}
	}

	/**
	 * 创建上传文件目录
	 */
	private void fixDirPath() {
		String path = UploadFileUtil.getDirPath();
		File file = new File(path);
		// Creates the directory, with any missing parents, only when it does not already exist.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * JS回调，接收分享参数
	 */
	private class JsShareParam implements HtmlTest.JsCallJava {
		@Override
		public void callJava(String name) { //不做处理

		}

		@Override
		public void sendMsg(String msg) {

		}

		@Override
		public void locaTion() {

		}

		@Override
		public void helpMsg() {

		}

		@Override
		public void clickMsg(String msg) {

		}

		@Override
		public void eventMsg(String msg) {

		}

		@Override
		public void photo() {

		}

		@Override
		public void camera() {

		}

		@Override
		public void toActivity(String msg_type, String content) {

		}

		@Override
		public void htmlShare(String title, String desc, String icon,
							  String url, String share_type) {
			// 1 文字分享  2 截图分享  3图片分享

		}

		@Override
		public void ocr() {

		}

		@Override
		public void createOrder(String goods_cat_id, String goods_id,
								String quantity, String extend) {

		}

		@Override
		public void pay(String order_id) {

		}

		/**
		 * 分享参数
		 */
		@Override
		public void shareParam(final String shareType, final String title,
							   final String desc, final String icon, final String url) {

			// The update is posted to the UI thread, where the fields are read and where
			// cutShootIntent needs a Looper.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Type "1" overwrites only non-empty fields. Type "2" captures at once. Type
					// "3" takes the icon as given, even when empty, and drops the cached image.
					// Other types change nothing. Each of the three known types sets isJsTraffic,
					// so the page title no longer replaces the share title.
					if (shareType != null) {
						switch (shareType) {
							case "1"://文字分享

								if (!TextUtils.isEmpty(title)) {
									shareTitle = title;
								}
								if (!TextUtils.isEmpty(desc)) {
									shareDesc = desc;
								}
								if (!TextUtils.isEmpty(icon)) {
									shareIcon = icon;
								}
								if (!TextUtils.isEmpty(url)) {
									shareUrl = url;
								}
								MshareType = "1";
								isJsTraffic = true;
								break;
							case "2"://截图分享
								MshareType = "2";
								cutShootIntent();
								isJsTraffic = true;
								break;
							case "3"://图片分享
								MshareType = "3";
								shareIcon = icon;
								image = null;
								isJsTraffic = true;
								break;
						}
					}
				}
			});
		}


		@Override
		public void refreshUrl(final String target, final String post, final HtmlSendMsg.Params.ShareInfoBean share_info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty post means GET and anything else is sent as a POST. The url field
					// is left unchanged, so copy and refresh still use the Intent's address. When
					// share_info is present it replaces all four share fields, including with
					// nulls.
					if (TextUtils.isEmpty(post)) {
						wv_content.loadUrl(target);
					} else {
						wv_content.postUrl(target, post.getBytes());
					}
					if (share_info != null) {
						shareTitle = share_info.getTitle();
						shareDesc = share_info.getDesc();
						shareUrl = share_info.getUrl();
						shareIcon = share_info.getIcon();
					}
				}
			});
		}

	}

	/**
	 * 分享弹窗关闭时隐藏阴影
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		/**
		 * The shadow is hidden however the popup closes, including the dismiss at the start of
		 * itemsOnClick.
		 */
		@Override
		public void onDismiss() {
			// 隐藏阴影
			iv_shadow.setVisibility(View.INVISIBLE);
		}

	}

}
