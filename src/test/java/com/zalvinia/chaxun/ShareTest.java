/*
 * Robolectric tests of the share popup opened from AppDetailActivity's iv_share button, and of
 * ShareImageActivity. Each AppDetailActivity test builds the activity with open(), opens the popup
 * with popup(), clicks a platform row, then reads ShareAction.last. The ShareAction stub keeps the
 * last share there, so the test can check the platform and media without any real SDK. Backend
 * supplies the launch intent and the data, and start() is called again before every test.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.zalvinia.chaxun.Net.TopicNetWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Set by open(), so every test that calls popup() must call open() first.
     */
    private AppDetailActivity activity;
    private WebView webView;

    @Before
    public void start() {
        Backend.start();
    }

    private void open(String... extras) {
        // The extras are alternating key and value pairs for Backend.intent, and setup() runs the
        // activity through resume so its views and WebView exist.
        activity = Robolectric.buildActivity(AppDetailActivity.class, Backend.intent(extras)).setup().get();
        webView = activity.findViewById(R.id.wv);
    }

    /** Taps the share button and returns the popup's view. */
    private View popup() {
        activity.findViewById(R.id.iv_share).performClick();
        // The latest popup window is the one this click just showed, so each call returns a fresh
        // popup view.
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void sharesPageToEachPlatformAndTipsOffline() {
        // The share fields are built from the first news item, so the expected values match the
        // served data.
        JsonObject a = Backend.start().data.getAsJsonArray("news").get(0).getAsJsonObject();
        String url = TopicNetWork.HOST + "/page/article/" + a.get("article_id").getAsString();
        String icon = TopicNetWork.HOST + a.get("thumb").getAsString();
        String title = a.get("title").getAsString(), desc = a.get("desc").getAsString();
        // With every share field given explicitly, each platform row must share a UMWeb that
        // carries exactly these title, description, icon and url values.
        open("url", url, "shareTitle", title, "shareDesc", desc, "shareIcon", icon, "shareUrl", url, "shareType", "1");
        // Each row pairs a popup view id with the SHARE_MEDIA that clicking it must select.
        Object[][] rows = {{R.id.tv_qq, SHARE_MEDIA.QQ}, {R.id.tv_qqk, SHARE_MEDIA.QZONE},
                {R.id.tv_wx, SHARE_MEDIA.WEIXIN}, {R.id.tv_pyq, SHARE_MEDIA.WEIXIN_CIRCLE}, {R.id.tv_wb, SHARE_MEDIA.SINA}};
        for (Object[] row : rows) {
            View view = popup();
            assertEquals(View.VISIBLE, view.findViewById(R.id.ll_sns).getVisibility());
            view.findViewById((Integer) row[0]).performClick();
            UMWeb web = ShareAction.last.getWeb();
            assertEquals(row[1], ShareAction.last.getPlatform());
            assertEquals(title, web.getTitle());
            assertEquals(desc, web.getDescription());
            assertEquals(icon, web.getThumb().getUrl());
            assertEquals(url, web.getUrl());
        }

        // Cleared so the assertNull below can only pass if the offline click shared nothing,
        // rather than seeing the last share from the loop.
        ShareAction.last = null;
        // With no active network info, the click must not share; it must show the offline tip
        // instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        popup().findViewById(R.id.tv_wb).performClick();
        assertNull(ShareAction.last);
        RelativeLayout content = activity.findViewById(R.id.rl_content);
        // The tip is expected as the last child added to rl_content.
        TextView tip = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("网络不可用，请检查网络设置", tip.getText().toString());
    }

    @Test
    public void pageWithoutShareInfoShowsOwnRowsThenAllAfterLoad() {
        String url = TopicNetWork.HOST + "/page/app/10005";
        // Without share extras, the popup starts with the social row hidden and only the page's
        // own rows shown.
        open("url", url, "title", "违章查询", "shareConfig", "shareNull");
        View view = popup();
        assertEquals(View.GONE, view.findViewById(R.id.ll_sns).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_new).getVisibility());
        view.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Calling the clients the activity registered on the WebView stands in for a finished page
        // load. After that, the social row appears and QQ shares with the received title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "违章查询");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        view = popup();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_sns).getVisibility());
        view.findViewById(R.id.tv_qq).performClick();
        assertEquals("违章查询", ShareAction.last.getWeb().getTitle());
        // Refresh must reload the same url and show the progress bar again.
        popup().findViewById(R.id.tv_refresh).performClick();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void screenshotShareOpensShareImage() {
        // Marks external storage as mounted, which this test needs before the screenshot is
        // written to a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("url", TopicNetWork.HOST + "/page/article/2001", "shareType", "2");
        // Robolectric's WebView measures 0x0; a real one fills the page
        webView.setRight(320);
        webView.setBottom(400);
        popup().findViewById(R.id.tv_wx).performClick();
        // Advances the main looper 800 ms so that tasks posted with a delay in that window run
        // before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
        // The shot must be 320x400, the full size set on the WebView above.
        Bitmap shot = BitmapFactory.decodeFile(next.getStringExtra("shotPath"));
        assertEquals(320, shot.getWidth());
        assertEquals(400, shot.getHeight());
    }

    @Test
    public void shareImageSharesScreenshotWithDownloadHint() throws Exception {
        // A 40x60 PNG on external storage is the input that ShareImageActivity reads through the
        // shotPath extra.
        File file = new File(Environment.getExternalStorageDirectory(), "shot.png");
        file.getParentFile().mkdirs();
        Bitmap shot = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class,
                new Intent().putExtra("shotPath", file.getPath())).setup().windowFocusChanged(true).get();
        PopupWindow popup = shadowOf(share.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.ll_new).getVisibility());
        ImageView shown = share.findViewById(R.id.iv_cutShot);
        // The image view must end up showing the 40-pixel-wide shot, so the test idles until that
        // happens rather than asserting at once.
        Backend.idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);

        popup.getContentView().findViewById(R.id.tv_pyq).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.last.getPlatform());
        Bitmap shared = ShareAction.last.getImage().getBitmap();
        Bitmap hint = BitmapFactory.decodeResource(share.getResources(), R.drawable.downloadimage);
        assertEquals(40, shared.getWidth());
        // The shared bitmap is the shot with the hint image scaled to the same 40-pixel width and
        // stacked below it. For example, a 200x50 hint gives 60 + 50*40/200 = 70, where the
        // integer division truncates.
        assertEquals(60 + hint.getHeight() * 40 / hint.getWidth(), shared.getHeight());
    }
}
