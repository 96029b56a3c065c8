/*
 * Keeps received messages in a local SQLite table named message, so that a message with a given
 * msgId and type is stored once. Each operation opens the database through one shared helper, and
 * the write operations close it afterwards. The helper creates the table the first time a new
 * database file is opened. The constructors chain down to the four-argument one, which defaults to
 * message.db at version 1 with no cursor factory.
 */
package com.zendevo.myplay.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDataManager {

    private static final String DB_NAME = "message.db";
    private static final int DB_VERSION = 1;

    private SQLiteOpenHelper dbHelper;

    public MessageDataManager(Context context){
        this(context, DB_NAME);
    }

    public MessageDataManager(Context context, String name){
        this(context, name, DB_VERSION);
    }

    public MessageDataManager(Context context, String name, int version){
        this(context, name, null, version);
    }

    public MessageDataManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        LogUtil.log("ccc","MessageDataManager Instance", "");
        dbHelper = new MessageOpenHelper(context, name, factory, version);
    }

    public boolean insert(String table, ContentValues values){
        // Delegates with a null nullColumnHack, so the same duplicate check applies.
        return insertUnique(table, null, values);
    }

    public boolean insertUnique(String table, String nullColumnHack, ContentValues values){
        boolean result = true;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Skip the insert when a message with the same msgId and type already exists
        Cursor cursor = db.rawQuery("select msgId from message where msgId = ? and type = ?",
                new String[]{Integer.toString(values.getAsInteger("msgId")), values.getAsString("type")});
        // A matching row makes this return false without inserting. values must contain msgId as
        // an integer and also a type. The lookup always reads the message table, whatever table is
        // given.
        if (cursor.moveToNext()) {
            result = false;
        } else {
            LogUtil.log("sql","插入数据","");
            // True only when SQLite returned a row id, because insert yields -1 on failure.
            result = db.insert(table, nullColumnHack, values) != -1;
            db.close();
        }

        return result;
    }

    public boolean delete(String table, String whereClause, String[] whereArgs){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // True when at least one row was removed; a null whereClause removes every row.
        boolean result = db.delete(table,whereClause, whereArgs) == 0 ? false :true;
        db.close();
        return result;
    }

    public boolean update(String table, ContentValues values,String whereClause, String[] whereArgs){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // True when at least one row matched and was updated.
        boolean result =  db.update(table, values, whereClause, whereArgs) == 0 ? false :true;
        db.close();
        return result;
    }


    public boolean existsWithFlag(String sql,String[] params){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, params);
        // Only the first row's third column is checked
        if (cursor.moveToNext()){
            LogUtil.log("ccc", cursor.getString(2), "query:");
            // The query must select at least three columns. A first row whose third column is
            // exactly "W" gives true; any other value, or no row at all, gives false.
            if("W".equals(cursor.getString(2))){
                return true;
            }
        }
        cursor.close();
        db.close();

        return  false;
    }


    private class MessageOpenHelper extends SQLiteOpenHelper {

        public MessageOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
            super(context, name, factory, version);
            LogUtil.log("ccc","InnerDataBaseOpenHelper Instance", "");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.log("ccc","create table message", "");
            // _id is the SQLite row key, and msgId and type together form the duplicate key
            // checked on insert.
            String sql = "create table if not exists message(_id INTEGER PRIMARY KEY, msgId INTEGER," +
                    "status VARCHAR(5), type VARCHAR(15))";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.log("sql","create table message", "");
        }
    }

}
