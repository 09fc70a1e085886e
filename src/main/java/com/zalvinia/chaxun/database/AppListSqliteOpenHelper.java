/*
 * Creates the local database of saved apps, with one table named collection.
 */
package com.zalvinia.chaxun.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 常用应用数据库 applist.db，表 collection
 */
public class AppListSqliteOpenHelper extends SQLiteOpenHelper {

    /**
     * Version 1 is passed here, so onUpgrade runs only if this number is raised, and as written it
     * changes nothing.
     */
    public AppListSqliteOpenHelper(Context context) {
        super(context, "applist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id is text, Num included; SQLite does not enforce the varchar
        // lengths.
        db.execSQL("create table collection (_id integer primary key autoincrement, app_name varchar(50),"
                + " icon varchar(200), target varchar(200), kind varchar(10), Num varchar(10))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有版本1
    }
}
