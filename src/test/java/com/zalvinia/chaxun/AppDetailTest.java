/*
 * Robolectric tests for AppDetailActivity. They cover how its WebView loads or posts a page, and
 * how an error followed by a touch reloads it. They also check the routing of tel, sms and mail
 * links and what the jsTraffic bridge does for sharing and for opening other screens. The last
 * test covers how a page's file input receives a gallery or camera image. Backend.start runs
 * before each test. The pages under TopicNetWork.HOST are also fetched directly with URL streams,
 * so they must be reachable. The WebView shadow asserts every load and post happens on the main
 * thread, while js() calls the bridge from another thread, as the page's JavaScript would.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.zalvinia.chaxun.Net.TopicNetWork;
import com.zalvinia.chaxun.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Registers the shadow below for every WebView created in these tests, in place of the default
 * ShadowWebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDetailTest.MainThreadWebView.class)
public class AppDetailTest {

    /** Counts loads, records postUrl and, like a real WebView, refuses them off the main thread. */
    @Implements(WebView.class)
    public static class MainThreadWebView extends ShadowWebView {
        /**
         * Number of loadUrl calls so far, used to count the initial load plus the reload.
         */
        int loads;
        /**
         * URL and body of the last postUrl, joined by one space. postUrl does not call super, so
         * getLastLoadedUrl stays null after a post.
         */
        String posted;

        @Implementation
        protected void loadUrl(String url) {
            // Fails the test when the activity loads from any thread other than the main looper's.
            assertTrue("WebView called off the main thread", Looper.myLooper() == Looper.getMainLooper());
            loads++;
            super.loadUrl(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] data) {
            assertTrue("WebView called off the main thread", Looper.myLooper() == Looper.getMainLooper());
            posted = url + " " + new String(data);
        }
    }

    /** The phone's media store, as far as a file:// EXTRA_OUTPUT needs it: scan_file gives a content Uri, _data its path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Paths received by call, in order; the n-th one gets Uri id n, which query maps back to
         * index n - 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records arg as the scanned path whatever the method name, and answers with a content
            // Uri in EXTRA_STREAM.
            paths.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + paths.size()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Ignores the projection and selection and returns one row holding the _data path for
            // the Uri's id.
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        /**
         * Returns true so the provider is usable once registered.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private AppDetailActivity activity;
    private WebView webView;

    @Before
    public void start() {
        Backend.start();
    }

    private void open(String... extras) {
        // setup() takes the activity through create, start and resume, so the initial load or post
        // has already happened when open returns.
        activity = Robolectric.buildActivity(AppDetailActivity.class, Backend.intent(extras)).setup().get();
        webView = activity.findViewById(R.id.wv);
    }

    private Intent next() {
        // Each call takes one started intent off the queue, so it is called once per expected
        // launch.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page's JavaScript calls the bridge on WebView's own thread, not on the main thread. */
    private void js(String json) throws Exception {
        HtmlTest bridge = (HtmlTest) shadowOf(webView).getJavascriptInterface("jsTraffic");
        // Blocks until the bridge call finishes on a worker thread, then idles the main looper so
        // that whatever it posted there runs before the assertions.
        Executors.newSingleThreadExecutor().submit(() -> bridge.callHandler(json)).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsPageWithUserAgentAndTouchReloadsAfterError() {
        String url = TopicNetWork.HOST + "/page/article/2001";
        open("url", url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The activity appends its own token to the default user agent.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" HshdChaxun/mi/1.0.8"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error followed by page finished must leave the failure text shown.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_failed).getVisibility());

        long t = SystemClock.uptimeMillis();
        // A touch after the failure reloads the same URL, shows the progress bar again and hides
        // the failure text.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_failed).getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(2, ((MainThreadWebView) Shadow.extract(webView)).loads);
    }

    @Test
    public void postsWhenPostIsGiven() {
        // With a post extra, the page is posted with that body instead of being loaded.
        open("url", TopicNetWork.HOST + "/page/article/2001", "post", "id=2001");
        assertEquals(TopicNetWork.HOST + "/page/article/2001 id=2001",
                ((MainThreadWebView) Shadow.extract(webView)).posted);
        // Confirms that no loadUrl happened as well.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void telSmsMailLinksOpenTheirAppsWithPayRulesStored() {
        open("url", TopicNetWork.HOST + "/page/app/10006");
        // as the home page stores the app list's pay_urls
        String rules = String.join("!!!", TopicNetWork.HOST + "/pay/page/", TopicNetWork.HOST + "/pay/goods");
        // The rules are URL prefixes joined by "!!!"; storing them ensures the link checks run
        // with pay rules present.
        SpUtils.setPayUrlIntercept(activity, rules);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String[][] links = {{"tel:10086", Intent.ACTION_DIAL}, {"smsto:10086", Intent.ACTION_VIEW},
                {"mailto:kefu@example.com", Intent.ACTION_SENDTO}};
        for (String[] link : links) {
            // Each scheme must be intercepted and launched as its own app intent with the link as
            // data, for example tel: as ACTION_DIAL.
            assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
            Intent started = next();
            assertEquals(link[1], started.getAction());
            assertEquals(link[0], started.getDataString());
        }
    }

    @Test
    public void bridgeSetsShareAndOpensTargets() throws Exception {
        String url = TopicNetWork.HOST + "/page/app/10005";
        open("url", url, "title", "违章查询", "shareConfig", "shareNull");
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // After the page finishes, the activity's last load must mention share.config, asking the
        // page for its share settings.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("share.config"));
        // Cuts the share params object out of the served HTML; +7 skips the seven characters of
        // "params:".
        String share = html.substring(html.indexOf("params:") + 7, html.indexOf("}));}}};"));
        js("{\"action\":\"share.config\",\"params\":" + share + "}");
        // Sharing must now use the title from those params and the page's own URL.
        assertSharedAs(JsonParser.parseString(share).getAsJsonObject().get("title").getAsString(), url);

        String other = TopicNetWork.HOST + "/page/article/2002";
        // kind 2 with a different URL starts a new AppDetailActivity carrying that URL and the
        // share title.
        js("{\"action\":\"open.target\",\"params\":{\"kind\":\"2\",\"target\":\"" + other
                + "\",\"share_info\":{\"title\":\"限行\",\"url\":\"" + other + "\"}}}");
        Intent page = next();
        assertEquals(AppDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(other, page.getStringExtra("url"));
        assertEquals("限行", page.getStringExtra("shareTitle"));

        // A target equal to the current page reloads in place and replaces the share info, without
        // starting an activity.
        js("{\"action\":\"open.target\",\"params\":{\"kind\":\"2\",\"target\":\"" + url
                + "\",\"share_info\":{\"title\":\"新标题\",\"desc\":\"d\",\"icon\":\"i\",\"url\":\"u\"}}}");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertSharedAs("新标题", "u");

        // +9 skips the nine characters of "var acts="; the first action in the page's list must
        // open a chat screen.
        String acts = html.substring(html.indexOf("var acts=") + 9, html.indexOf(";function act("));
        js(JsonParser.parseString(acts).getAsJsonArray().get(0).toString());
        Intent chat = next();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        // The expected extras are those of that first action in the served page.
        assertEquals("10003", chat.getStringExtra("targetapp"));
        assertEquals("限行", chat.getStringExtra("Content"));

        // open.browser hands the URL to an external ACTION_VIEW intent.
        js("{\"action\":\"open.browser\",\"params\":{\"url\":\"https://www.example.com/\"}}");
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());

        // share_type 3 shares an image; running it twice checks that the second icon replaces the
        // first.
        for (String icon : new String[]{"/static/icon/10002.png", "/static/icon/10003.png"}) {
            js("{\"action\":\"share.config\",\"params\":{\"share_type\":\"3\",\"icon\":\"" + icon + "\"}}");
            activity.findViewById(R.id.iv_share).performClick();
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_qq).performClick();
            assertEquals(icon, ShareAction.last.getImage().getUrl());
        }
    }

    /**
     * Opens the share popup, taps QQ, and checks the web title and URL of the share recorded in
     * ShareAction.last.
     */
    private void assertSharedAs(String title, String url) {
        activity.findViewById(R.id.iv_share).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_qq).performClick();
        assertEquals(title, ShareAction.last.getWeb().getTitle());
        assertEquals(url, ShareAction.last.getWeb().getUrl());
    }

    @Test
    public void fileInputGetsPickedImageOrNull() throws Exception {
        open("url", TopicNetWork.HOST + "/page/article/2001");
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> callback = got::add;
        // A real file, so that the picked file Uri resolves to an existing path.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser offers the gallery first and the camera second.
        assertArrayEquals(new CharSequence[]{"相册", "拍照"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A gallery pick hands one file Uri to the page's callback.
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, got.get(0));

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        // Cancelling the dialog must still answer the callback, with null.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick answers null.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A pick that points at a file which does not exist also answers null.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked + ".gone"))));
        // Four answers in all: the picked file and three nulls.
        assertEquals(4, got.size());
        assertNull(got.get(1));
        assertNull(got.get(2));
        assertNull(got.get(3));

        // 拍照: the system turns the file:// output into a media store Uri, the camera writes the photo there
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String photoPath;
        try (Cursor cursor = activity.getContentResolver().query(output, null, null, null, null)) {
            cursor.moveToFirst();
            photoPath = cursor.getString(0);
        }
        // Writes bytes where the camera would, so the result points at an existing file.
        try (FileOutputStream out = new FileOutputStream(photoPath)) {
            out.write(new byte[]{4, 5, 6});
        }
        // The capture result has no data intent, so the path must come from the capture intent
        // itself.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The page must receive a file Uri of the real path, not the content Uri.
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(photoPath))}, got.get(4));
    }
}
