/*
 * Runs a chat with one app whose id arrives in the "targetapp" extra. Each message is a
 * ContentValues row in that app's own database; every insert, state change or clear writes the
 * table and then reloads all rows into messages, which the adapter draws. Sent text goes to the
 * chat endpoint and its reply is stored as a new row. A photo from TakePhotoActivity is uploaded
 * for character recognition on a worker thread, and the result returns to the UI thread as a text
 * row. A broadcast from the intro page can wipe the history.
 */
package com.zalvinia.chaxun;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.Net.TopicNetWork;
import com.zalvinia.chaxun.bean.AppDetailBean;
import com.zalvinia.chaxun.bean.ChatReplyBean;
import com.zalvinia.chaxun.bean.OcrResultBean;
import com.zalvinia.chaxun.database.ChatMsgSqliteOpenHelper;
import com.zalvinia.chaxun.utils.TopicNet;
import com.zalvinia.chaxun.utils.UploadUtils;

import org.senydevpkg.net.HttpLoader;
import org.senydevpkg.net.HttpParams;
import org.senydevpkg.net.resp.IResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与应用的聊天界面：消息存于以应用id命名的数据库，发送文字、拍照识字，列出应用的回复
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * App id from the launching intent; it selects the database, goes as app_id in every request
     * and is matched against clear broadcasts.
     */
    private String targetapp;
    private ChatMsgSqliteOpenHelper helper;
    /**
     * In-memory copy of the table in _index order, one row per list item; loadMessages rebuilds it
     * from scratch and nothing edits it in place.
     */
    private final List<ContentValues> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView lv_chat;
    private EditText et_msg;
    private TextView tv_title;
    /**
     * Null until the detail request succeeds; the intro button does nothing while it is null.
     */
    private AppDetailBean.AppInfoBean appInfo;
    private CleanReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        targetapp = intent.getStringExtra("targetapp");
        // Opened with the app id so each app keeps its own messages.
        helper = new ChatMsgSqliteOpenHelper(this, targetapp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // With no "appname" extra, as when a chat is opened from an article reply, the title stays
        // empty until loadAppDetail fills it.
        tv_title.setText(intent.getStringExtra("appname"));
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_msg = (EditText) findViewById(R.id.et_msg);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_intro).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.iv_camera).setOnClickListener(this);
        // The adapter must be attached before loadMessages, which calls notifyDataSetChanged and
        // setSelection.
        adapter = new ChatAdapter();
        lv_chat.setAdapter(adapter);
        lv_chat.setOnItemClickListener(new ArticleClickListener());
        receiver = new CleanReceiver();
        registerReceiver(receiver, new IntentFilter("com.chaxun.clean"));
        loadMessages();
        loadAppDetail();

        // A "word" extra is sent as a text message; otherwise a "msg_type" extra is sent with its
        // "Content". Both run after the history is loaded, so the new row appears below it.
        String word = intent.getStringExtra("word");
        String msg_type = intent.getStringExtra("msg_type");
        if (!TextUtils.isEmpty(word)) {
            send(ChaXunFiled.msg_text, word);
        } else if (!TextUtils.isEmpty(msg_type)) {
            send(msg_type, intent.getStringExtra("Content"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                // Input that is empty after trimming sends nothing and leaves the field as typed.
                String text = et_msg.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    et_msg.setText("");
                    send(ChaXunFiled.msg_text, text);
                }
                break;
            case R.id.iv_camera:
                // The answer comes back in onActivityResult under the same request code.
                startActivityForResult(new Intent(this, TakePhotoActivity.class), ChaXunFiled.OcrrequestCode);
                break;
            case R.id.iv_intro:
                // Tapping before the detail arrives does nothing.
                if (appInfo != null) {
                    Intent intent = new Intent(this, IntroduceActivity.class);
                    intent.putExtra("introIcon", appInfo.getIcon());
                    intent.putExtra("appname", appInfo.getApp_name());
                    intent.putExtra("from", appInfo.getFrom());
                    intent.putExtra("appintro", appInfo.getIntro());
                    intent.putExtra("appdesc", appInfo.getDesc());
                    intent.putExtra("share_info", appInfo.getShare_info());
                    intent.putExtra("appId", targetapp);
                    // Copied into an ArrayList because the extra needs that type; left out when
                    // the response had no articles.
                    if (appInfo.getArticles() != null) {
                        intent.putStringArrayListExtra("articles", new ArrayList<>(appInfo.getArticles()));
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    private void loadAppDetail() {
        HttpParams params = new HttpParams();
        params.put("app_id", targetapp);
        // Errors are ignored, so the title and the intro button simply stay without detail data.
        HttpLoader.getInstance(this).post(TopicNetWork.getAppDetail(), params, AppDetailBean.class, 0, new HttpLoader.HttpListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                appInfo = ((AppDetailBean) response).getApp_info();
                // Fills only an empty title, so a name passed in the intent is kept.
                if (appInfo != null && TextUtils.isEmpty(tv_title.getText())) {
                    tv_title.setText(appInfo.getApp_name());
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
            }
        });
    }

    /**
     * 存一条发送中的消息（内容为空时不存），请求应用的回复，回复到达后存入并刷新
     */
    private void send(String msg_type, String content) {
        // The sent row holds only the type and content; insert adds the time and the sending
        // state.
        ContentValues row = new ContentValues();
        row.put("type", "send");
        row.put("content", content);
        // Empty content stores no row, and index -1 then stands for no stored row.
        final long index = TextUtils.isEmpty(content) ? -1 : insert(row);
        HttpParams params = new HttpParams();
        params.put("app_id", targetapp);
        params.put("msg_type", msg_type);
        params.put("content", content);
        // The content is sent to the server even when no row was stored.
        HttpLoader.getInstance(this).post(TopicNetWork.getChatUrl(), params, ChatReplyBean.class, 0, new HttpLoader.HttpListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                // Marks the sent row done first, then stores the reply, if any, as a new row after
                // it.
                setState(index, ChaXunFiled.SENDSUCCESS);
                ChatReplyBean.ReplyBean reply = ((ChatReplyBean) response).getReply();
                if (reply != null) {
                    ContentValues row = new ContentValues();
                    // Reply fields keep the column names that the adapter and the article click
                    // listener read back.
                    row.put("type", reply.getType());
                    row.put("content", reply.getContent());
                    row.put("title", reply.getTitle());
                    row.put("description", reply.getDescription());
                    row.put("pic_url", reply.getPic_url());
                    row.put("target", reply.getTarget());
                    row.put("kind", reply.getKind());
                    insert(row);
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // A failed request marks only the sent row; no reply row is added.
                setState(index, ChaXunFiled.SENDFAILED);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the camera screen carrying the OCR result code, data and a non-empty
        // "ocrPath" starts an upload; any other result does nothing.
        if (requestCode == ChaXunFiled.OcrrequestCode && resultCode == ChaXunFiled.OcrResultCode && data != null) {
            String ocrPath = data.getStringExtra("ocrPath");
            if (!TextUtils.isEmpty(ocrPath)) {
                uploadOcr(ocrPath);
            }
        }
    }

    /**
     * 显示拍下的图片并上传识字，识别出的字和读音作为回复列出
     */
    private void uploadOcr(final String ocrPath) {
        // The picture row is stored first, in the sending state, so it shows at once while the
        // upload runs.
        ContentValues row = new ContentValues();
        row.put("type", "image");
        row.put("imagePath", ocrPath);
        final long index = insert(row);
        // formUpload runs off the main thread; its result is handed back with runOnUiThread
        // because showOcrResult touches the database, the adapter and the list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> textMap = new HashMap<>();
                textMap.put("func", "ocr");
                Map<String, String> fileMap = new HashMap<>();
                fileMap.put("pic", ocrPath);
                final String ret = UploadUtils.formUpload(TopicNet.getPath(), textMap, fileMap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOcrResult(index, ret);
                    }
                });
            }
        }).start();
    }

    /**
     * A null result means the upload failed: the picture row is marked failed and no reply is
     * added. Otherwise the JSON is parsed with Gson and each recognized character becomes a line
     * of the character, a space and its readings joined by commas, e.g. a character with readings
     * x and y gives "character x,y".
     */
    private void showOcrResult(long index, String ret) {
        if (ret == null) {
            setState(index, ChaXunFiled.SENDFAILED);
            return;
        }
        setState(index, ChaXunFiled.SENDSUCCESS);
        OcrResultBean ocr = new Gson().fromJson(ret, OcrResultBean.class);
        StringBuilder sb = new StringBuilder();
        // Without errcode 0 and a data list the builder stays empty, so the fallback text is
        // stored.
        if (ocr.getErrcode() == 0 && ocr.getList() != null && ocr.getList().getData() != null) {
            for (OcrResultBean.ListBean.DataBean zi : ocr.getList().getData()) {
                sb.append(zi.getZi()).append(' ').append(TextUtils.join(",", zi.getPinyin())).append('\n');
            }
        }
        ContentValues row = new ContentValues();
        row.put("type", "text");
        // The fallback carries the server's code, e.g. errcode 20001 gives "识别失败(错误码:20001)".
        row.put("content", sb.length() > 0 ? sb.toString().trim() : "识别失败(错误码:" + ocr.getErrcode() + ")");
        insert(row);
    }

    /**
     * Stamps the row with the current time in milliseconds as a string, stores it, closes the
     * database and reloads the whole list. Returns the id from SQLiteDatabase.insert, which
     * setState later matches against _index, or -1 when the insert fails.
     */
    private long insert(ContentValues row) {
        row.put("time", String.valueOf(System.currentTimeMillis()));
        // Only sent text and picture rows get a state; reply rows have none, so the adapter shows
        // no status for them.
        if ("send".equals(row.getAsString("type")) || "image".equals(row.getAsString("type"))) {
            row.put("state", ChaXunFiled.SENDING);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long index = db.insert("messages", null, row);
        db.close();
        loadMessages();
        return index;
    }

    /**
     * Updates the state of the row whose _index equals the given id, then reloads so the status
     * text changes.
     */
    private void setState(long index, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update("messages", values, "_index=?", new String[]{String.valueOf(index)});
        db.close();
        loadMessages();
    }

    /**
     * Rebuilds messages from every column of every row, each read as a string, then redraws and
     * scrolls to the last row.
     */
    private void loadMessages() {
        messages.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("messages", null, null, null, null, null, "_index");
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            messages.add(row);
        }
        cursor.close();
        db.close();
        adapter.notifyDataSetChanged();
        lv_chat.setSelection(messages.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    /**
     * 应用介绍页“清除历史消息”的广播：appId是本应用时清空本应用的消息
     */
    private class CleanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other apps are ignored; a match deletes every row of this app's table
            // and empties the list.
            if (!TextUtils.equals(targetapp, intent.getStringExtra("appId"))) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("messages", null, null);
            db.close();
            loadMessages();
        }
    }

    private class ArticleClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContentValues row = messages.get(position);
            // Only article rows react to taps.
            if (!"article".equals(row.getAsString("type"))) {
                return;
            }
            Intent intent;
            // kind "1" opens a new chat with target as the app id; any other kind opens target as
            // a page URL with the article title and shareConfig set to "shareNull".
            if ("1".equals(row.getAsString("kind"))) {
                intent = new Intent(ChatDetailActivity.this, ChatDetailActivity.class);
                intent.putExtra("targetapp", row.getAsString("target"));
            } else {
                intent = new Intent(ChatDetailActivity.this, AppDetailActivity.class);
                intent.putExtra("url", row.getAsString("target"));
                intent.putExtra("title", row.getAsString("title"));
                intent.putExtra("shareConfig", "shareNull");
            }
            startActivity(intent);
        }
    }

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(ChatDetailActivity.this, R.layout.item_chat, null);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
            ContentValues row = messages.get(position);
            String type = row.getAsString("type");
            // Layout follows type: articles show title, description and picture; image rows show
            // the photo decoded from imagePath; the rest show content, with "我：" before sent text.
            if ("article".equals(type)) {
                tv_content.setText(row.getAsString("title") + "\n" + row.getAsString("description"));
                ImageLoader.getInstance().displayImage(row.getAsString("pic_url"), iv_pic, options);
            } else if ("image".equals(type)) {
                iv_pic.setImageBitmap(BitmapFactory.decodeFile(row.getAsString("imagePath")));
            } else {
                tv_content.setText(("send".equals(type) ? "我：" : "") + row.getAsString("content"));
            }
            String state = row.getAsString("state");
            // Status comes only from the state column: sending and failed get labels, while
            // success or no state shows nothing.
            tv_state.setText(ChaXunFiled.SENDING.equals(state) ? "发送中" : ChaXunFiled.SENDFAILED.equals(state) ? "发送失败" : "");
            return view;
        }
    }
}
