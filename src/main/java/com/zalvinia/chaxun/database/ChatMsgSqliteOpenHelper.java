/*
 * Creates and migrates the SQLite file that holds chat messages in one messages table, through
 * Android's SQLiteOpenHelper. The constructor fixes schema version 4. When the file is opened, the
 * framework calls onCreate for a new file, or onUpgrade with the file's stored version and 4.
 * onCreate builds every column at once, while onUpgrade uses ALTER TABLE to add only the columns
 * the stored version lacks, so both routes end with the same columns. A new column has to be
 * written into onCreate and into each upgrade branch, and the version raised.
 */
package com.zalvinia.chaxun.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChatMsgSqliteOpenHelper extends SQLiteOpenHelper {

    private String TabName;

    /**
     * 数据库构造器
     * @param context
     * @param dbName 数据库文件名
     */
    public ChatMsgSqliteOpenHelper(Context context,String dbName) {
        // The table is always called messages. The 4 is the schema version, and raising it makes
        // SQLiteOpenHelper call onUpgrade on files created at a lower version.
        super(context, dbName, null, 4);
    }

    /**
     * Runs only when the named file does not exist yet, so a fresh install gets the version-4
     * table directly and never passes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("数据库", "数据库创建了");
        // _index is the autoincrement key and every other column is varchar text; the html_ and
        // article_ columns here are the ones onUpgrade adds, with the same declared sizes.
        db.execSQL("create table messages (_index integer primary key autoincrement, time varchar(20), content varchar(100),"
                + "imagePath varchar(100), type varchar(10) ," +
                "title varchar(20),description varchar(100),pic_url varchar(100),target varchar(100),kind varchar(10)," +
                "about varchar(1000),state varchar(30),requestCode varchar(30), html_content varchar(30000),html_permission varchar(10)," +
                "html_width varchar(10),html_hight varchar(10),article_action varchar(10),article_msg_type varchar(10)," +
                "article_content varchar(10),article_key varchar(10),article_url varchar(10),article_target varchar(10)," +
                "article_kind varchar(10),article_post varchar(10),article_title varchar(10),article_desc varchar(10)," +
                "article_icon varchar(10),article_paycontent varchar(1000))");
    }

    /**
     * Called once with the stored and the target version, not once per step, so each old/new pair
     * below names every missing column itself. Traced for 1 to 4, it runs 16 ALTERs: 4 html_
     * columns, 11 article_ columns from article_action to article_icon, and article_paycontent.
     * From 2 to 4 it runs 12, and from 3 to 4 it runs 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("数据库","数据库更新了"+oldVersion+" , "+newVersion);
        /*只处理升级，按旧版本与新版本补齐缺少的列*/
        if(oldVersion == 1) {
            // The transaction makes each branch all-or-nothing: if an ALTER throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // back the columns this branch already added.
            db.beginTransaction();
            try {
                // Version 2 brought only the four html_ columns, so this pair adds just those.
                if(newVersion == 2){
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_content varchar(30000)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_permission varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_width varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_hight varchar(10)");
                }else if(newVersion == 3){
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_content varchar(30000)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_permission varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_width varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_hight varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_action varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_msg_type varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_content varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_key varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_url varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_target varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_kind varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_post varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_title varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_desc varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_icon varchar(10)");
                }else if(newVersion == 4){
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_content varchar(30000)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_permission varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_width varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_hight varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_action varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_msg_type varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_content varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_key varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_url varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_target varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_kind varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_post varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_title varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_desc varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_icon varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_paycontent varchar(1000)");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }else if(oldVersion == 2){
            // A version-2 file already has the html_ columns, so these branches start at
            // article_action.
            db.beginTransaction();
            try {
                if(newVersion == 3){
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_action varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_msg_type varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_content varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_key varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_url varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_target varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_kind varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_post varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_title varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_desc varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_icon varchar(10)");
                }else if(newVersion == 4){
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_action varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_msg_type varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_content varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_key varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_url varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_target varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_kind varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_post varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_title varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_desc varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_icon varchar(10)");
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_paycontent varchar(1000)");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }else if(oldVersion == 3){
            // From version 3, only article_paycontent is missing.
            db.beginTransaction();
            try {
                if(newVersion == 4){
                    db.execSQL("ALTER TABLE messages ADD COLUMN article_paycontent varchar(1000)");
                }
                // When newVersion is not 4 no ALTER runs, and the empty transaction still commits.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
