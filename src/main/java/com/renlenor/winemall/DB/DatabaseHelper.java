/*
 * Opens my_database.db at version 1 and creates the address_id table, with an autoincrement _id
 * plus text columns shi, qu and cityid, which CityService fills.
 */
package com.renlenor.winemall.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    //表名
    public static final String TABLE_NAME = "address_id";
    //数据库名
    private static final String DB_NAME = "my_database.db";
    //版本号
    private static final int DB_VERSION = 1;

    /**
     * Only the name and version are fixed here; since onUpgrade is empty, raising DB_VERSION would
     * leave the existing table and its rows unchanged.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME,null,DB_VERSION);
    }

    //数据库的 升级操作
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * 数据库只会创建一次 判断数据库是不是存在 如果下次打开就不会执行这里的内容
     * @param database
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        //创建表
        database.execSQL("create table if not exists " +TABLE_NAME+ "(_id integer primary key autoincrement, shi varchar, qu varchar, cityid varchar)");
        Log.d("1622", "table created in helper");
    }
}
