/*
 * Reads and writes rows of a collection table, matched by app_name, in the database opened through
 * AppListSqliteOpenHelper. Each method gets its own database handle from the helper, runs one
 * insert, delete, update or query, and closes that handle before returning. Calls therefore share
 * no open connection and can come in any order. findAll turns every row into an
 * AppListBean.ItemsBean.
 */
package com.zalvinia.chaxun.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvinia.chaxun.bean.AppListBean;

import java.util.ArrayList;
import java.util.List;

public class MyDataBaseDao {
    /**
     * Created once per DAO; every method below asks it for a database and closes what it gets.
     */
    private AppListSqliteOpenHelper openhelper;
    public MyDataBaseDao(Context context) {
        openhelper =new AppListSqliteOpenHelper(context);
    }

    /**
     * 添加数据
     * @return true 添加成功
     */
    public boolean add(String app_name,String icon,String target,String kind,String Num){

        //1.得到SQLiteDatabase对象
        SQLiteDatabase database = openhelper.getWritableDatabase();
        //2.ContentValues

        ContentValues values = new ContentValues();
        // The ContentValues keys must match the collection table's column names, or insert returns
        // -1 and add returns false.
        values.put("app_name",app_name);
        values.put("icon",icon);
        values.put("target",target);
        values.put("kind",kind);
        values.put("Num",Num);

        //3.执行insert方法
        long result = database.insert("collection",null,values);
        //4.关闭数据库
        database.close();
        //5，判断返回值是否为-1 如果等于-1添加失败
        return result==-1?false:true;
    }

    /**
     * Removes every row whose app_name equals the argument, so duplicate rows go together; returns
     * false when no row matched.
     */
    public boolean delete(String app_name){

        SQLiteDatabase database = openhelper.getWritableDatabase();

        //按 app_name 删除 collection 表中的记录
        int result = database.delete("collection", "app_name=?", new String[]{app_name});
        database.close();
        return result>0?true:false;
    }

    /**
     * Also returns false when the table was already empty, because delete then reports 0 rows.
     */
    public boolean deleteAll(){

        SQLiteDatabase database = openhelper.getWritableDatabase();

        //删除 collection 表中的全部记录
        int result = database.delete("collection", null, null);
        database.close();
        return result>0?true:false;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that app_name.
     */
    public int update(String app_name,String icon){
        SQLiteDatabase database = openhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("icon",icon);
        int result = database.update("collection",values,"app_name=?",new String[]{app_name});
        database.close();
        return result;
    }

    /**
     * Counts matching rows by stepping through the cursor: 0 when the name is absent, and more
     * than 1 if add stored the same name twice.
     */
    public int find(String app_name){
        int data = 0;
        //查询语句 select app_name from collection where app_name=?
        SQLiteDatabase database = openhelper.getReadableDatabase();
        Cursor cursor = database.query("collection", new String[]{"app_name"}, "app_name=?", new String[]{app_name}, null, null, null);

        //遍历游标 取值
        while(cursor.moveToNext()){
            Log.i("数据库find", "查找到数据" );
            data++;
        }
        cursor.close();
        database.close();

        return data;
    }

    /**
     * target is matched against the app_name column, not the target column. With several matching
     * rows the loop keeps overwriting data, so the last row's Num wins; with none, "0" is
     * returned.
     */
    public String findNum(String target){
        String data = "0";
        //查询语句 select Num from collection where app_name=?
        SQLiteDatabase database = openhelper.getReadableDatabase();
        Cursor cursor = database.query("collection", new String[]{"Num"}, "app_name=?", new String[]{target}, null, null, null);

        //遍历游标 取值
        while(cursor.moveToNext()){
            Log.i("数据库find", "查找到数据" );
            data=cursor.getString(0);
        }
        cursor.close();
        database.close();

        return data;
    }

    /**
     * Sets Num on every row with that app_name and returns how many rows changed; findNum reads
     * the same column back.
     */
    public int updateNum(String target,String num){
        SQLiteDatabase database = openhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Num",num);
        int result = database.update("collection",values,"app_name=?",new String[]{target});
        database.close();
        return result;
    }

    public List<AppListBean.ItemsBean> findAll(){
        //1 得到数据库
        SQLiteDatabase database = openhelper.getReadableDatabase();
        //2定义对象
        List<AppListBean.ItemsBean> list = new ArrayList<>();

        // 3 查找 collection 表中的全部记录
        Cursor cursor = database.query("collection", new String[]{"app_name","icon","target","kind","Num"}, null, null, null, null, null);
        //4 读取
        while (cursor.moveToNext()){
            //5 获取数据
            String app_name = cursor.getString(0);
            // The cursor indexes follow the order of the projection array: app_name 0, icon 1,
            // target 2, kind 3, Num 4.
            String icon = cursor.getString(1);
            String target = cursor.getString(2);
            String kind = cursor.getString(3);
            String Num = cursor.getString(4);
            //将数据封装到bean （javabean）类中
            AppListBean.ItemsBean appListBean = new AppListBean.ItemsBean();
            appListBean.setApp_name(app_name);
            appListBean.setIcon(icon);
            appListBean.setTarget(target);
            appListBean.setKind(kind);
            appListBean.setNum(Num);
            //将bean 添加到集合
            list.add(appListBean);

        }
        //6 关闭资源
        cursor.close();
        // The cursor is closed before its database, after all rows are copied into beans, so the
        // returned list does not depend on either.
        database.close();
        return list;
    }
}
