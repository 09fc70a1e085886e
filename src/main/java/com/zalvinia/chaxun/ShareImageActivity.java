/*
 * Shows a screenshot passed by file path and lets the user share it, with a download-hint image
 * joined below it, to WeChat, WeChat Moments, QQ, Qzone or Sina Weibo through the Umeng share SDK.
 * The share panel opens by itself the first time the window gains focus, and again from the share
 * button. Each panel item builds the merged bitmap, checks the network, and then either starts the
 * matching ShareAction or shows a fading offline tip. When the Sina client is installed, Sina goes
 * through OAuth first and umAuthListener shares afterwards. onActivityResult forwards to
 * UMShareAPI so the SDK gets back the results of the activities it launched.
 */
package com.zalvinia.chaxun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvinia.chaxun.utils.ImageUtils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

public class ShareImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_share;
    private TextView tv_title;
    private String title;

    private ImageView iv_cutShot;

    private RelativeLayout rl_content;
    private SelectPicPopupWindow popupWindow;
    private ImageView iv_shadow;
    /**
     * Guards the automatic opening of the panel, since onWindowFocusChanged runs on every focus
     * change and not only the first.
     */
    private boolean isFirst = true;

    private String shareTitle ;
    private String shareDesc ;
    private String shareIcon ;
    private String shareUrl ;
    /**
     * Comes from the "shotPath" extra and is read both for display and by createShareBitmap. When
     * it is empty, no image is shown and the merged bitmap is null.
     */
    private String shotPath;

    private int height;
    private boolean canRefreah;

    /**
     * Inflated once and reused. Each offline check adds it to rl_content, and the end of its fade
     * removes it again.
     */
    View tips;

    //友盟分享
    private UMImage image;
    /**
     * Set in initShare during onCreate. Clicks, authorization and onActivityResult all rely on it
     * being non-null.
     */
    private UMShareAPI mShareAPI;
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
            // Within this file, OAuth is started only for Sina, so a completed authorization goes
            // straight to sharing.
            if (platform == SHARE_MEDIA.SINA){
                shareOnSina();
            }else {
                mShareAPI.getPlatformInfo(ShareImageActivity.this, platform, umAuthListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            // An authorization error still falls through to shareOnSina; a cancel only shows a
            // toast.
            if (platform == SHARE_MEDIA.SINA){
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
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // The platform is compared by enum name, so WeChat favorites get a "saved" toast
            // instead of "shared".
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareimage);

        // The translucent status and navigation flags exist from API 19, so older devices keep
        // opaque bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_cutShot = (ImageView) findViewById(R.id.iv_cutShot);
        iv_shadow = (ImageView) findViewById(R.id.iv_shadow);

        Intent intent = getIntent();
        shotPath = intent.getStringExtra("shotPath");
        if(!TextUtils.isEmpty(shotPath)){
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(shotPath), iv_cutShot,options);
        }
        shareTitle = intent.getStringExtra("shareTitle");
        shareDesc = intent.getStringExtra("shareDesc");
        shareIcon = intent.getStringExtra("shareIcon");
        shareUrl = intent.getStringExtra("shareUrl");

        // The literal "titleNull" hides only the share button. The automatic panel in
        // onWindowFocusChanged still opens.
        if("titleNull".equals(this.shareTitle)){
            iv_share.setVisibility(View.INVISIBLE);
        }else{
            iv_share.setVisibility(View.VISIBLE);
        }

        if (title != null) {
            tv_title.setText(title);
        }
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        initShare();
    }

    private void initShare() {
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    public void onClick(View v) {
        // After finishing, anim_out is used for both the entering and the leaving animation.
        if(R.id.iv_back == v.getId()){
            finish();
            //定义back退出动画
            overridePendingTransition(R.anim.anim_out, R.anim.anim_out);
        }
        else if(R.id.iv_share == v.getId()){
            //实例化SelectPicPopupWindow
            popupWindow = new SelectPicPopupWindow(ShareImageActivity.this, itemsOnClick);
            popupWindow.setIconState("sns");
            // The panel is anchored to the bottom centre of rl_content with a 1-pixel offset. The
            // shadow shown next stays until poponDismissListener hides it.
            popupWindow.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
            iv_shadow.setVisibility(View.VISIBLE);
            popupWindow.setOnDismissListener(new poponDismissListener());
            height = popupWindow.getHeight();
        }
    }

    /**
     * Forwarding lets the Umeng SDK complete authorization and sharing that return through another
     * app's activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Every item click first dismisses the panel, then decodes and merges the screenshot again
        // into a new UMImage. It also blanks the text fields, and the share methods send only that
        // image.
        public void onClick(View v) {
            popupWindow.dismiss();
            image = new UMImage(ShareImageActivity.this, createShareBitmap());
            shareTitle = "";
            shareDesc = "";
            shareUrl = "";
            switch (v.getId()) {
                case R.id.tv_pyq:
                    if(NetUtils.isNetWorkConnected(ShareImageActivity.this)){
                        shareOnPyq();
                    }else{
                        checkNetState();
                    }
                    break;
                case R.id.tv_wx:
                    if(NetUtils.isNetWorkConnected(ShareImageActivity.this)){
                        shareOnWx();
                    }else{
                        checkNetState();
                    }
                    break;
                case R.id.tv_qq:
                    if(NetUtils.isNetWorkConnected(ShareImageActivity.this)){
                        shareOnqq();
                    }else{
                        checkNetState();
                    }
                    break;
                case R.id.tv_qqk:
                    if(NetUtils.isNetWorkConnected(ShareImageActivity.this)){
                        shareOnqqk();
                    }else{
                        checkNetState();
                    }
                    break;
                case R.id.tv_wb:
                    if(NetUtils.isNetWorkConnected(ShareImageActivity.this)){
                        // With the Sina client installed, sharing waits for OAuth and continues in
                        // umAuthListener. Without it, the share starts at once.
                        if(mShareAPI.isInstall(ShareImageActivity.this, SHARE_MEDIA.SINA)){
                            SHARE_MEDIA platform = SHARE_MEDIA.SINA;
                            mShareAPI.doOauthVerify(ShareImageActivity.this, platform, umAuthListener);
                        }else {
                            shareOnSina();
                        }
                    }else{
                        checkNetState();
                    }
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Shows an offline hint just above the panel, fades it from opaque to invisible over 2000 ms,
     * and disables the share button while it fades.
     */
    public void checkNetState() {
        if(tips == null){
            tips = View.inflate(ShareImageActivity.this, R.layout.item_tips, null);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // In this file this method runs only from panel item clicks, so popupWindow is already
        // set. Its measured content height lifts the tip clear of the panel area.
        params.bottomMargin = popupWindow.getContentView().getMeasuredHeight();
        tips.setLayoutParams(params);
        rl_content.addView(tips);

        AlphaAnimation alpaha = new AlphaAnimation(1, 0);
        alpaha.setDuration(2000);
        // fillAfter keeps the tip invisible after the fade until onAnimationEnd removes it.
        alpaha.setFillAfter(true);
        tips.startAnimation(alpaha);
        alpaha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_share.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_share.setClickable(true);
                if( tips != null ){
                    // Removing the tip lets the same view be added again on a later check, since a
                    // view can have only one parent.
                    rl_content.removeView(tips);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    /**
     * Within this file, image is assigned on every panel click before any share runs. The null
     * check therefore only stops calls made before the first click.
     */
    public void shareOnSina() {
        if(image != null){
            new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).share();
        }
    }

    public void shareOnqq() {
        if(image != null){
            new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).share();
        }
    }

    public void shareOnqqk() {
        if(image != null){
            new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).share();
        }
    }

    public void shareOnWx() {
        if(image != null){
            new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
        }
    }

    public void shareOnPyq() {
        if(image != null){
            new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).share();
        }
    }

    // 设置窗口透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Hides the shadow that each opening of the panel made visible, whether the panel closes by an
     * item click or by touching outside it.
     */
    class poponDismissListener implements
            PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // 隐藏阴影
            iv_shadow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the panel while it is still showing keeps its window from outliving the
        // activity.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics times page sessions, so onResume and onPause have to be reported as a
        // pair.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The panel is shown here rather than in onCreate because showAtLocation needs rl_content
        // attached to a window with a token. That only holds once the window has focus.
        if(isFirst){
            //实例化SelectPicPopupWindow
            popupWindow = new SelectPicPopupWindow(ShareImageActivity.this, itemsOnClick);
            popupWindow.setIconState("sns");
            popupWindow.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
            iv_shadow.setVisibility(View.VISIBLE);
            popupWindow.setOnDismissListener(new poponDismissListener());
            height = popupWindow.getHeight();
            isFirst = false;
        }
    }

    /**
     * 从路径（long图）上生成分享的图片，底部拼接下载提示图
     */
    public Bitmap createShareBitmap() {
        // Decodes the full screenshot and the download-hint drawable, then stacks them top to
        // bottom through ImageUtils.mergeBitmap_TB. An empty path returns null without decoding.
        Bitmap bitmap = null ;
        if (!TextUtils.isEmpty(shotPath)) {
            Bitmap screenShot = BitmapFactory.decodeFile(shotPath);
            Bitmap downLoadHint = BitmapFactory.decodeResource(this.getResources(), R.drawable.downloadimage);
            bitmap = ImageUtils.mergeBitmap_TB(screenShot, downLoadHint, false);
        }
        return bitmap;
    }

}
