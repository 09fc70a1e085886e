/*
 * Checks that ChatMsgSqliteOpenHelper leaves a messages table at schema version 4, whether the
 * database file is new or was left at version 1, 2 or 3. V1 to V4 spell out each schema's columns.
 * A reference table built from V4 in an in-memory database gives the expected column list. Each
 * older file is seeded with one row whose content is 'kept', so the test can see that upgrading
 * kept existing data.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalvinia.chaxun.database.ChatMsgSqliteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgSqliteOpenHelperTest {
    /**
     * The schema strings nest: each one is the previous one with columns appended, so every
     * upgrade target keeps the earlier columns first and in the same order.
     */
    static final String V1 = "_index integer primary key autoincrement, time varchar(20), content varchar(100),"
            + " imagePath varchar(100), type varchar(10), title varchar(20), description varchar(100), pic_url varchar(100),"
            + " target varchar(100), kind varchar(10), about varchar(1000), state varchar(30), requestCode varchar(30)";
    static final String V2 = V1 + ", html_content varchar(30000), html_permission varchar(10), html_width varchar(10),"
            + " html_hight varchar(10)";
    static final String V3 = V2 + ", article_action varchar(10), article_msg_type varchar(10), article_content varchar(10),"
            + " article_key varchar(10), article_url varchar(10), article_target varchar(10), article_kind varchar(10),"
            + " article_post varchar(10), article_title varchar(10), article_desc varchar(10), article_icon varchar(10)";
    static final String V4 = V3 + ", article_paycontent varchar(1000)";

    /** "name type" of each column of the messages table, in order. */
    static List<String> columns(SQLiteDatabase db) {
        List<String> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(messages)", null)) {
            while (c.moveToNext()) {
                list.add(c.getString(1) + " " + c.getString(2));
            }
        }
        return list;
    }

    @Test
    public void newAndUpgradedDatabasesHaveEveryColumn() {
        Context context = RuntimeEnvironment.getApplication();
        // Passing null creates an in-memory database; it is used only to derive the expected
        // column list and is closed straight after.
        SQLiteDatabase v4 = SQLiteDatabase.create(null);
        v4.execSQL("create table messages (" + V4 + ")");
        List<String> expected = columns(v4);
        v4.close();
        // The array is indexed by version; its first entry is never used, because version 0 skips
        // the pre-creation step, and it only keeps the indices lined up.
        String[] creates = {V4, V1, V2, V3};
        // Version 0 means no file exists, so the helper must create the table itself. Versions 1
        // to 3 are built by hand with setVersion, so the helper finds an older user_version and
        // takes its upgrade path.
        for (int version = 0; version <= 3; version++) {
            // Each version gets its own file, "v0" to "v3", so no run sees another run's table.
            String name = "v" + version;
            if (version > 0) {
                SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
                old.execSQL("create table messages (" + creates[version] + ")");
                old.execSQL("insert into messages (content) values ('kept')");
                old.setVersion(version);
                old.close();
            }
            ChatMsgSqliteOpenHelper helper = new ChatMsgSqliteOpenHelper(context, name);
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals(name, expected, columns(db));
            assertEquals(4, db.getVersion());
            // A fresh database has no rows and must report 0; an upgraded one must still hold its
            // single seeded row.
            assertEquals(name, version > 0 ? 1 : 0, DatabaseUtils.queryNumEntries(db, "messages", "content='kept'"));
            helper.close();
        }
    }
}
