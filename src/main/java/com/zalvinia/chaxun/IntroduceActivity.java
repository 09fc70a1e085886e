/*
 * Shows an introduction page for one app entry, built from values in the launching Intent: name,
 * icon, descriptions, an optional article list and optional share info. onCreate finds views and
 * sets listeners before filling content, because initActivityContent and executeShare write into
 * those views. Sharing starts at the share icon, which opens a SelectPicPopupWindow. Its item
 * clicks go to itemsOnClick, which checks the network and then sends a UMWeb built from the
 * share_* fields through ShareAction, with umShareListener reporting the outcome as a toast.
 * Clearing history asks for confirmation, then broadcasts the app id. onActivityResult forwards
 * results to UMShareAPI so that platform sign-in flows can return here.
 */
package com.zalvinia.chaxun;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvinia.chaxun.bean.AppDetailBean.AppInfoBean.ShareInfoBean;
import com.zalvinia.chaxun.share.poponDismissListener;
import com.zalvinia.chaxun.utils.MyTextUtils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Map;

public class IntroduceActivity extends BaseActivity implements OnClickListener {

    /**
     * Assigned only inside initShare.
     */
    private UMImage image;

    private RelativeLayout rl_content, rl_history, rl_help;

    private TextView tv_one, tv_two;

    private LinearLayout ll_articles;

    private View view;

    private ImageView iv_back, iv_share;

    private SelectPicPopupWindow popupWindow;

    private TextView tv_introducedetail, tv_fromdetail, tv_name, tv_introduce;

    private RelativeLayout rl_clean;

    private ImageView iv_app;

    private int height;

    private View iv_shadow;

    /**
     * Filled by executeShare from the Intent's share info and read by every shareOn method. They
     * stay null when the Intent carries no share info.
     */
    private String share_title, share_desc, share_icon, share_url;

    /**
     * Rebuilt by each shareOn method, so it always reflects the share_* values at click time.
     */
    private UMWeb web;
    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        // Translucent status and navigation bars are requested only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 初始化分享接口
        mShareAPI = UMShareAPI.get(IntroduceActivity.this);
        // Views must be looked up before listeners are attached and content is written into them.
        initView();
        initData();
        initListener();
        initActivityContent();
    }

    private void initActivityContent() {
        Intent intent = getIntent();
        String introIcon = intent.getStringExtra("introIcon");
        String appname = intent.getStringExtra("appname");
        String appfrom = intent.getStringExtra("from");
        String intro = intent.getStringExtra("appintro");
        String desc = intent.getStringExtra("appdesc");
        // When this extra is absent, executeShare changes nothing and iv_share keeps the
        // visibility set in the layout.
        ShareInfoBean share_info = intent.getParcelableExtra("share_info");
        executeShare(share_info);
        final String appId = intent.getStringExtra("appId");
        final ArrayList<String> articles = intent.getStringArrayListExtra("articles");
        // The article block and its separator view are shown only when at least one article is
        // present.
        if (articles != null && articles.size() > 0) {
            ll_articles.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            for (int i = 0; i < articles.size(); i++) {
                // Each entry is "title#url". For example, "Guide#page" gives split[0] = "Guide" as
                // the label and split[1] = "page" as the link.
                final String[] split = articles.get(i).trim().split("#");
                View view;
                // The last article uses a separate item layout.
                if (i == articles.size() - 1) {
                    view = View.inflate(IntroduceActivity.this, R.layout.item_intro_lastarticles, null);
                } else {
                    view = View.inflate(IntroduceActivity.this, R.layout.item_intro_articles, null);
                }
                // rl_help and tv_one are overwritten on each pass, but each click listener
                // captures its own split array.
                rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
                tv_one = (TextView) view.findViewById(R.id.tv_one);
                tv_one.setText(split[0]);
                rl_help.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IntroduceActivity.this, AppDetailActivity.class);
                        intent.putExtra("title", split[0]);
                        intent.putExtra("url", split[1]);
                        // The "shareNull" marker matches the one HtmlTest sends when a page has no
                        // share info.
                        intent.putExtra("shareConfig", "shareNull");
                        startActivity(intent);
                        // Records an analytics event whose key includes the appId, so clicks are
                        // counted per app.
                        MobclickAgent.onEvent(IntroduceActivity.this, "PROJECT_INTRO_ARTICLES_" + appId);
                    }
                });
                ll_articles.addView(view);
            }
        }
        tv_name.setText(appname);
        tv_introduce.setText(intro);
        tv_introducedetail.setText(desc);
        tv_fromdetail.setText(appfrom);
        // options is inherited from the base class.
        ImageLoader.getInstance().displayImage(introIcon, iv_app, options);
    }

    private void executeShare(ShareInfoBean share_info) {
        if (share_info != null) {
            share_title = share_info.getTitle();
            share_desc = share_info.getDesc();
            share_icon = share_info.getIcon();
            share_url = share_info.getUrl();
            // A missing icon falls back to a fixed default image URL, so the share thumbnail is
            // never empty once share info exists.
            if (MyTextUtils.isNull(share_icon)) {
                share_icon = "https://icons.example/share/ico.png";
            }
            // The share button is shown only when title, description and URL are all present.
            if (MyTextUtils.isNull(share_title) || MyTextUtils.isNull(share_desc) || MyTextUtils.isNull(share_url)) {
                iv_share.setVisibility(View.GONE);
            } else {
                iv_share.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        rl_clean.setOnClickListener(this);
    }

    private void initData() {

    }

    private void initView() {
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_app = (ImageView) findViewById(R.id.iv_app);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_introducedetail = (TextView) findViewById(R.id.tv_introducedetail);
        tv_fromdetail = (TextView) findViewById(R.id.tv_fromdetail);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        rl_clean = (RelativeLayout) findViewById(R.id.rl_clean);
        ll_articles = (LinearLayout) findViewById(R.id.ll_articles);
        view = findViewById(R.id.view);

        iv_shadow = findViewById(R.id.iv_shadow);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Both the enter and exit animations use anim_out.
                overridePendingTransition(R.anim.anim_out, R.anim.anim_out);
                break;
            case R.id.iv_share:
                // A new popup is created on each press, wired to itemsOnClick. checkNetState later
                // reads its content height.
                popupWindow = new SelectPicPopupWindow(IntroduceActivity.this, itemsOnClick);
                popupWindow.setIconState("sns");
                popupWindow.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 1);
                // The dismiss listener receives the shadow view that is made visible a few lines
                // below.
                popupWindow.setOnDismissListener(new poponDismissListener(iv_shadow));
                height = popupWindow.getHeight();
                iv_shadow.setVisibility(View.VISIBLE);

                break;
            case R.id.rl_clean:
                cleanDialog();
                break;
        }
    }

    private void initShare() {
        // Builds the share image with a drawable thumbnail, but only when an icon URL is set.
        if (!MyTextUtils.isNull(share_icon)) {
            image = new UMImage(IntroduceActivity.this, share_icon);
            image.setThumb(new UMImage(IntroduceActivity.this, R.drawable.thumb));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("IntroduceActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IntroduceActivity");
        MobclickAgent.onPause(this);
    }

    public void cleanMessages() {
        Intent intent = new Intent();
        // Receivers of "com.chaxun.clean" get the appId from the Intent that launched this screen.
        intent.setAction("com.chaxun.clean");
        intent.putExtra("appId", getIntent().getStringExtra("appId"));
        sendBroadcast(intent);
    }

    private void cleanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认是否清除历史消息?");
        // The dialog cannot be dismissed by tapping outside, so the user must pick a button.
        // Cancel does nothing, and confirm broadcasts the clean request.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanMessages();
            }
        });
        builder.show();
    }

    OnClickListener itemsOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The popup is dismissed before dispatching, so a network tip that checkNetState adds
            // is not left under an open panel.
            popupWindow.dismiss();
            switch (v.getId()) {

                case R.id.tv_wb:
                    if (!NetUtils.isNetWorkConnected(IntroduceActivity.this)) {
                        checkNetState();
                    } else if (mShareAPI.isInstall(IntroduceActivity.this, SHARE_MEDIA.SINA)) {
                        SHARE_MEDIA platform = SHARE_MEDIA.SINA;
                        mShareAPI.doOauthVerify(IntroduceActivity.this, platform, umAuthListener);
                    } else {
                        shareOnSina();
                    }
                    break;

                case R.id.tv_qq:
                    if (!NetUtils.isNetWorkConnected(IntroduceActivity.this)) {
                        checkNetState();
                    } else {
                        shareOnqq();
                    }
                    break;

                case R.id.tv_qqk:
                    if (!NetUtils.isNetWorkConnected(IntroduceActivity.this)) {
                        checkNetState();
                    } else {
                        shareOnqqk();
                    }
                    break;

                case R.id.tv_wx:
                    if (!NetUtils.isNetWorkConnected(IntroduceActivity.this)) {
                        checkNetState();
                    } else {
                        shareOnWx();
                    }
                    break;

                case R.id.tv_pyq:
                    if (!NetUtils.isNetWorkConnected(IntroduceActivity.this)) {
                        checkNetState();
                    } else {
                        shareOnPyq();
                    }
                    break;
                default:
                    break;
            }
        }


    };
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();

            // After SINA authorizes, the share proceeds. For any other platform this listener is
            // reused to fetch profile info.
            if (platform == SHARE_MEDIA.SINA) {
                shareOnSina();
            } else {
                mShareAPI.getPlatformInfo(IntroduceActivity.this, platform, umAuthListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            // A SINA authorization error still goes on to share.
            if (platform == SHARE_MEDIA.SINA) {
                shareOnSina();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every shareOn method builds the same UMWeb from the share_* fields and differs only in the
     * target platform.
     */
    public void shareOnqq() {
        web = new UMWeb(share_url);
        web.setTitle(share_title);
        web.setThumb(new UMImage(IntroduceActivity.this, share_icon));
        web.setDescription(share_desc);

        new ShareAction(this).withText(share_title).withMedia(web).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(umShareListener).share();
    }

    public void shareOnSina() {
        web = new UMWeb(share_url);
        web.setTitle(share_title);
        web.setThumb(new UMImage(IntroduceActivity.this, share_icon));
        web.setDescription(share_desc);

        new ShareAction(this).withText(share_title).withMedia(web).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(umShareListener).share();
    }

    public void shareOnqqk() {
        web = new UMWeb(share_url);
        web.setTitle(share_title);
        web.setThumb(new UMImage(IntroduceActivity.this, share_icon));
        web.setDescription(share_desc);

        new ShareAction(this).withText(share_title).withMedia(web).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(umShareListener).share();
    }

    public void shareOnWx() {
        web = new UMWeb(share_url);
        web.setTitle(share_title);
        web.setThumb(new UMImage(IntroduceActivity.this, share_icon));
        web.setDescription(share_desc);

        new ShareAction(this).withText(share_title).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener).share();
    }

    public void shareOnPyq() {
        web = new UMWeb(share_url);
        web.setTitle(share_title);
        web.setThumb(new UMImage(IntroduceActivity.this, share_icon));
        web.setDescription(share_desc);

        new ShareAction(this).withText(share_title).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).share();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            // WEIXIN_FAVORITE reports saving rather than sharing.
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

    /**
     * Inflated once and reused by checkNetState.
     */
    View shareTips;

    public void checkNetState() {
        if (shareTips == null) {
            shareTips = View.inflate(this, R.layout.item_tips, null);
        }
        RelativeLayout.LayoutParams params = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin equals the measured height of the popup content, so the tip sits just
        // above where the share panel appears.
        params.bottomMargin = popupWindow.getContentView().getMeasuredHeight();
        shareTips.setLayoutParams(params);
        //上一次的提示还在淡出时不再重复添加
        if (shareTips.getParent() == null) {
            rl_content.addView(shareTips);
        }
        AlphaAnimation alpaha = new AlphaAnimation(1.0f, 0.0f);
        alpaha.setDuration(2000);
        // fillAfter keeps the tip transparent until onAnimationEnd removes it.
        alpaha.setFillAfter(true);
        shareTips.startAnimation(alpaha);

        alpaha.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the tip at the end lets the next call add it again through the
                // getParent check.
                if (shareTips != null) {
                    rl_content.removeView(shareTips);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in flows return through this result, so it must be forwarded to the share API.
        if (mShareAPI != null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup here keeps it from outliving the window it is attached to.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
