/*
 * Tests MainActivity's home page against the local BackendServer: the app grid, the usual-apps
 * list, search, and the update dialog. setUp starts the shared server and saves a deep copy of its
 * "update" JSON, and restore puts that copy back, because one test edits the object in place and
 * the server outlives each test. open() builds the activity, takes the first fragment's view and
 * waits until the grid has six children. started() polls for the next started activity, because a
 * launch may wait on a network answer. Pulling the grid down with Backend.drag reveals the search
 * panel and the usual list.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvinia.chaxun.database.MyDataBaseDao;
import com.zalvinia.chaxun.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;
    private JsonObject update;
    private MainActivity activity;
    private View home;
    private GridView grid;

    @Before
    public void setUp() {
        server = Backend.start();
        // deepCopy is needed because tests change the live object; restore() then swaps in this
        // untouched copy.
        update = server.data.getAsJsonObject("update").deepCopy();
    }

    @After
    public void restore() {
        server.data.add("update", update);
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page is the first fragment; MainActivityTest shows a ContentFragment at index
        // 0.
        home = activity.getSupportFragmentManager().getFragments().get(0).getView();
        grid = home.findViewById(R.id.gv_apps);
        Backend.idleUntil(() -> grid.getChildCount() == 6);
    }

    private String name(GridView g, int i) {
        return ((TextView) g.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    private Intent started() {
        // A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        Backend.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void gridFilledPayRulesStoredAndUsualListSeeded() {
        open();
        assertEquals("快递查询", name(grid, 0));
        assertEquals("万年历", name(grid, 5));
        // The stored pay rule is two URLs built from the server base, joined by "!!!"; null is
        // passed as the second argument.
        assertEquals(server.base() + "/pay/page/!!!" + server.base() + "/pay/goods",
                SpUtils.getPayUrlIntercept(activity, null));
        // On first load the usual list is seeded with all six apps, both in the database and in
        // gv_usualuse.
        assertEquals(6, new MyDataBaseDao(activity).findAll().size());
        assertEquals(6, ((GridView) home.findViewById(R.id.gv_usualuse)).getAdapter().getCount());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.iv_icon);
        // Waits for the icon download: the pixel at (48, 48) of the loaded bitmap must read the
        // exact ARGB value the test expects, not a placeholder.
        Backend.idleUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(48, 48) == 0xFFE53935);
    }

    @Test
    public void openingAppsCountsUseAndResortsUsualList() {
        open();
        // Grid child 1 is app 10003, which opens as a chat.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent chat = started();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10003", chat.getStringExtra("targetapp"));
        // Two taps on child 3 each open the page for app 10005, and its stored use count becomes
        // "2", kept as a string.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getChildAt(3), 3, 0);
            Intent page = started();
            assertEquals(AppDetailActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.base() + "/page/app/10005", page.getStringExtra("url"));
        }
        assertEquals("2", new MyDataBaseDao(activity).findNum("违章查询"));
        GridView usual = home.findViewById(R.id.gv_usualuse);
        // After the pull-down the usual list is re-sorted by use count: the app used twice comes
        // first, and the one used once comes second.
        Backend.drag(activity, grid, 10, 200);
        assertEquals("违章查询", name(usual, 0));
        assertEquals("天气预报", name(usual, 1));
    }

    @Test
    public void pullDownShowsUsualAppsAndCancelHides() {
        open();
        // Dragging from y=10 to y=200 inside the grid is a pull-down; the search panel appears and
        // the app panel turns INVISIBLE rather than GONE.
        Backend.drag(activity, grid, 10, 200);
        GridView usual = home.findViewById(R.id.gv_usualuse);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_search).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_apps).getVisibility());
        assertEquals(6, usual.getChildCount());
        home.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_apps).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_search).getVisibility());
    }

    @Test
    public void searchOpensAppOrArticleAndEmptyWordToasts() {
        open();
        Backend.drag(activity, grid, 10, 200);
        EditText input = home.findViewById(R.id.et_search);
        assertTrue(input.requestFocus());
        shadowOf(activity).setCurrentFocus(input); // Robolectric keeps no window focus
        input.setText("快递");
        // Each search action is handled by word: a word matching an app opens its chat, a word
        // matching an article opens its page, and a single space counts as empty and shows the
        // toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent chat = started();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("targetapp"));
        input.setText("画龙点睛");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(server.base() + "/page/article/2006", started().getStringExtra("url"));
        input.setText(" ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderVersionGetsDialogAndUpgradeDownloads() {
        // Storage is mounted so the upgrade can be queued as a download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title carries latest_version from the server data, and this non-forced dialog still
        // offers the negative button.
        assertEquals("发现新版本 1.0.9", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager records the enqueued request; its URI is the server base plus
        // the APK path.
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals(server.base() + "/download/chaxun-1.0.9.apk",
                c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void sameVersionGetsNoDialogAndForcedDialogCannotBeLeft() {
        // Edits the shared server data in place; restore() undoes this after the test.
        JsonObject u = server.data.getAsJsonObject("update");
        u.addProperty("latest_version", "1.0.8");
        open();
        // With no dialog expected, the cached /app/update entry in httploader_cache is the sign
        // that the update answer has arrived.
        Backend.idleUntil(() -> activity.getSharedPreferences("httploader_cache", Context.MODE_PRIVATE).getAll().toString()
                .contains("/app/update"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        u.addProperty("latest_version", "1.0.9");
        Context app = RuntimeEnvironment.getApplication();
        // With the installed version set to 1.0.4 and the latest at 1.0.9, the dialog cannot be
        // cancelled and has no negative button.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.4";
        // With storage removed, tapping upgrade shows a toast and then a new, showing dialog, so
        // the forced prompt cannot be left.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sd卡不可用,请检查您的sd卡", ShadowToast.getTextOfLatestToast());
        assertNotSame(forced, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
