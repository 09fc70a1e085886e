/*
 * Drives ChatDetailActivity and IntroduceActivity against the local BackendServer that
 * Backend.start() points TopicNetWork.HOST at. The helpers open a chat for an app id with an
 * optional first word, read the row count and row texts from the lv_chat adapter, and type and
 * send through et_msg and tv_send. Backend.idleUntil pumps the main looper until network answers
 * have been applied. The first test covers sending, tapping replies, a failed send, and history
 * surviving in a new activity. The second covers the intro page, sharing, a chat opened from
 * another screen, and clearing history.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.Net.TopicNetWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The "word" extra is added only when word is non-null, so open(app, null) shows stored
     * history without sending anything.
     */
    static ChatDetailActivity open(String app, String word) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class).putExtra("targetapp", app);
        return Robolectric.buildActivity(ChatDetailActivity.class, word == null ? i : i.putExtra("word", word)).setup().get();
    }

    static int count(Activity chat) {
        return ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount();
    }

    /** The row's content and state texts, "content|state". */
    static String row(Activity chat, int i) {
        ListView lv = chat.findViewById(R.id.lv_chat);
        // The row view is built straight from the adapter, not taken from the ListView's children,
        // so any row can be read even if it was never laid out.
        View v = lv.getAdapter().getView(i, null, lv);
        return ((TextView) v.findViewById(R.id.tv_content)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_state)).getText();
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chatSendsWordAndTextListsRepliesAndKeepsThem() {
        BackendServer server = Backend.start();
        ChatDetailActivity chat = open("10002", "顺丰");
        // Waits for both rows, the echoed word and the reply, and also for the title, which is
        // filled in by a separate answer.
        Backend.idleUntil(() -> count(chat) == 2 && !text(chat, R.id.tv_title).isEmpty());
        assertEquals("快递查询", text(chat, R.id.tv_title));
        // Sent rows carry a fixed prefix ahead of the text and have an empty state text.
        assertEquals("我：顺丰|", row(chat, 0));
        assertEquals("顺丰速运客服电话 95338。发送运单号即可查询物流进度。|", row(chat, 1));

        send(chat, "怎么寄件");
        Backend.idleUntil(() -> count(chat) == 4);
        assertEquals("我：怎么寄件|", row(chat, 2));
        assertEquals("寄快递前要注意什么？\n易碎品怎么包装、哪些东西不能寄，一文看懂。|", row(chat, 3));
        ListView lv = chat.findViewById(R.id.lv_chat);
        // Row 3 is the reply to the second send; tapping it opens AppDetailActivity on the article
        // page URL built from the server base.
        lv.performItemClick(null, 3, 3);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base() + "/page/article/2003", page.getStringExtra("url"));

        send(chat, "天气");
        Backend.idleUntil(() -> count(chat) == 6);
        // Row 5 is the reply to the third send; tapping it opens another chat, for app 10003,
        // rather than a page.
        lv.performItemClick(null, 5, 5);
        Intent other = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("10003", other.getStringExtra("targetapp"));

        // Nothing listens on loopback port 1, so this send fails and the sent row shows the
        // failure text in its state view.
        TopicNetWork.HOST = "http://127.0.0.1:1";
        send(chat, "单号");
        Backend.idleUntil(() -> row(chat, 6).equals("我：单号|发送失败"));
        // Calling start again reuses the running server and only restores HOST, so later requests
        // and tests reach it again.
        Backend.start();
        assertEquals(7, count(chat));

        // A new activity for the same app, with no word, must load all 7 rows from storage,
        // including the failed row with its state.
        ChatDetailActivity again = open("10002", null);
        assertEquals(7, count(again));
        assertEquals(row(chat, 3), row(again, 3));
        assertEquals(row(chat, 6), row(again, 6));
    }

    @Test
    public void introShowsAppSharesAndClearsChat() {
        BackendServer server = Backend.start();
        ChatDetailActivity chat = open("10002", "顺丰");
        Backend.idleUntil(() -> count(chat) == 2 && !text(chat, R.id.tv_title).isEmpty());
        // The intro button starts the intro screen; its intent carries an icon URL built from the
        // server base and the app id.
        chat.findViewById(R.id.iv_intro).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(server.base() + "/static/icon/10002.png", intent.getStringExtra("introIcon"));
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
        assertEquals("快递查询|输入运单号，随时查询物流进度|查询助手", text(intro, R.id.tv_name) + "|"
                + text(intro, R.id.tv_introduce) + "|" + text(intro, R.id.tv_fromdetail));
        assertTrue(text(intro, R.id.tv_introducedetail).startsWith("支持顺丰"));
        LinearLayout articles = intro.findViewById(R.id.ll_articles);
        // The intro page lists two article rows; tapping the second one's rl_help opens article
        // 2005.
        assertEquals(2, articles.getChildCount());
        articles.getChildAt(1).findViewById(R.id.rl_help).performClick();
        Intent page = shadowOf(intro).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base() + "/page/article/2005", page.getStringExtra("url"));

        intro.findViewById(R.id.iv_share).performClick();
        // With a connection, the share popup shows ll_sns and hides ll_new. Tapping tv_wx records
        // a ShareAction, which the test reads back through ShareAction.last.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.ll_sns).getVisibility());
        assertEquals(View.GONE, pop.getContentView().findViewById(R.id.ll_new).getVisibility());
        pop.getContentView().findViewById(R.id.tv_wx).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
        assertEquals("快递查询", ShareAction.last.getText());
        // offline, a second tap within the tip's fade
        ConnectivityManager cm = (ConnectivityManager) intro.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The saved network info is put back at the end of this block so later steps see a
        // connection again. The loop asserts nothing; it passes as long as the two offline taps
        // throw no exception.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 2; i++) {
            intro.findViewById(R.id.iv_share).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_wx).performClick();
        }
        shadowOf(cm).setActiveNetworkInfo(network);

        // a page's open.target with an empty Content: the reply is listed, no empty sent row
        ChatDetailActivity weather = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(intro, ChatDetailActivity.class)
                .putExtra("targetapp", "10003").putExtra("msg_type", ChaXunFiled.msg_text)).setup().get();
        Backend.idleUntil(() -> count(weather) == 1);
        assertEquals("请发送城市名称查询天气，例如“北京”。|", row(weather, 0));

        // rl_clean asks for confirmation first. After the positive button is tapped and the looper
        // runs, both the open chat and a freshly opened 10002 chat are empty, while app 10003
        // keeps its row, so clearing only affects one app.
        intro.findViewById(R.id.rl_clean).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(chat));
        assertEquals(0, count(open("10002", null)));
        assertEquals(1, count(weather));
    }
}
