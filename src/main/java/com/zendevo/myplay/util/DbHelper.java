/*
 * Wraps a SQLiteOpenHelper with insert, delete, update and single-row query calls. Each call opens
 * the database, runs one statement and closes the connection before it returns. The first open
 * runs the inner helper's onCreate, which creates the lottery table. query fills a new instance of
 * a class the caller names by matching result column names to that class's declared fields through
 * reflection.
 */
package com.zendevo.myplay.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * 操作数据库帮助类
 *
 */
public class DbHelper {
    private static final String DB_NAME = "database.db";
    private static final int DB_VERSION = 1;

    private SQLiteOpenHelper helper;

    public DbHelper(Context context) {
        this(context, DB_NAME);
    }

    public DbHelper(Context context, String name) {
        this(context, name, DB_VERSION);
    }

    public DbHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * Every shorter constructor ends here, defaulting to database.db, version 1 and no cursor
     * factory.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new LotteryDbHelper(context, name, factory, version);
    }

    public boolean insert(String table, ContentValues values) {
        return insert(table, null, values);
    }

    public boolean insert(String table, String nullColumnHack,
                          ContentValues values) {
        LogUtil.d("sql", "", "");
        LogUtil.d("sql", "table = " + table + ", values = " + values.toString(), "");
        SQLiteDatabase db = helper.getWritableDatabase();
        long insertId = db.insert(table, nullColumnHack, values);
        db.close();
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so true means one row
        // was written.
        return insertId != -1;
    }

    public boolean delete(String table, String whereClause, String[] whereArgs) {
        LogUtil.d("sql", "", "");
        LogUtil.d("sql", "table = " + table + ", whereClause = " + whereClause + ", whereArgs = " + String.valueOf(whereArgs), "");
        SQLiteDatabase db = helper.getWritableDatabase();
        int deleteNum = db.delete(table, whereClause, whereArgs);
        db.close();
        // True only when at least one row matched; update follows the same rule.
        return deleteNum != 0;
    }

    public boolean update(String table, ContentValues values,
                          String whereClause, String[] whereArgs) {
        LogUtil.d("sql", "", "");
        LogUtil.d("sql", "table = " + table + ", values = " + values.toString() + ", whereClause = " + whereClause + ", whereArgs = " + String.valueOf(whereArgs), "");
        SQLiteDatabase db = helper.getWritableDatabase();
        int updateNum = db.update(table, values, whereClause, whereArgs);
        db.close();
        return updateNum != 0;
    }

    /**
     * Returns null when the query yields no rows, and reads only the first row when there are
     * more.
     */
    public <T> T query(String sql, String[] selectionargs, Class<T> className) {
        LogUtil.d("sql", "", "");
        LogUtil.d("sql", "sql = " + sql + ", selectionargs = " + String.valueOf(selectionargs) + ", className = " + className.toString(), "");
        T object = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionargs);
        if (cursor.moveToNext()) {
            String[] columnNames = cursor.getColumnNames();
            Field field;
            try {
                // If the class cannot be instantiated, the method returns null; a later failure,
                // such as a column with no matching field, stops filling and returns the object
                // with only the earlier columns set.
                object = className.newInstance();
                for (int i = 0; i < columnNames.length; i++) {
                    String columnName = columnNames[i];
                    // getDeclaredField sees only fields declared on the class itself, not
                    // inherited ones, so every result column name, aliases included, must match
                    // one of them exactly.
                    field = className.getDeclaredField(columnName);
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(object, cursor.getString(cursor.getColumnIndex(columnName)));
                    } else if (type == int.class) {
                        field.setInt(object, cursor.getInt(cursor.getColumnIndex(columnName)));
                    } else if (type == long.class) {
                        field.setLong(object, cursor.getLong(cursor.getColumnIndex(columnName)));
                    } else if (type == boolean.class) {
                        // Booleans are stored as integers, and only 1 maps to true, so 2 or -1
                        // read as false.
                        field.setBoolean(object, cursor.getInt(cursor.getColumnIndex(columnName)) == 1);
                    } else if (type == double.class) {
                        field.setDouble(object, cursor.getDouble(cursor.getColumnIndex(columnName)));
                    } else if (type == float.class) {
                        field.setFloat(object, cursor.getFloat(cursor.getColumnIndex(columnName)));
                    } else {
                        // A field of any other type keeps its default value, and the loop moves on
                        // to the next column.
                        LogUtil.e(getClass().getSimpleName(), "do not support the type : " + type.toString(), "");
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        // Reached whether or not a row was found, so the cursor and connection are closed even
        // after a mapping failure.
        cursor.close();
        db.close();
        return object;
    }

    private class LotteryDbHelper extends SQLiteOpenHelper {

        public LotteryDbHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.d("sql", "create table lottery", "");
            // giftId is the primary key, so a second insert with the same giftId fails and insert
            // reports false.
            db.execSQL("create table if not exists lottery(giftId VARCHAR(20) PRIMARY KEY, " +
                    "response NTEXT NOT NULL, time VARCHAR(5), isUpdated INTEGER DEFAULT (0))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.d("sql", "create table lottery", "");
            //TODO 数据库升级
        }
    }
}
