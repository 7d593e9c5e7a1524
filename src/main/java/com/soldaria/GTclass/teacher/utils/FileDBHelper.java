/*
 * Keeps records of locally cached files in SQLite, one row per file id tagged with a teacher id,
 * through a single process-wide helper. No tables are made when the database is created; addItem
 * creates the named table on demand and then inserts or replaces a row. The two list methods read
 * the rows whose teacher id matches, check whether the matching file is still on local storage,
 * delete the row if it is not, and return only rows whose files exist. Callers pass the table
 * name, so one helper can serve several tables with the same layout.
 */
package com.soldaria.GTclass.teacher.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.soldaria.GTclass.teacher.entity.FileBean;

import java.io.File;
import java.util.ArrayList;

public class FileDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "FileDBHelper";
    public static final String CLEAN_DB = "file.db";
    public static final int DB_VERSION = 2;

    public static final String TEACHER_ID = "teacher_id";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_URL = "file_url";
    public static final String FILE_ID = "file_id";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_TYPE = "file_type";

    public static final String TABLE_NAME = "teacherTable";
    public static final String TABLE_NAME_MSG = "msg_Table";


    private Context mContext;

    /**
     * Keeps the application context so the singleton never holds an Activity alive.
     */
    private FileDBHelper(Context context) {
        super(context.getApplicationContext(), CLEAN_DB, null, DB_VERSION);
        mContext = context.getApplicationContext();
    }

    private static FileDBHelper FileDBHelper;

    /**
     * synchronized so two threads calling at once cannot each build a helper; all callers share
     * one instance and its one open database.
     */
    public static synchronized FileDBHelper getInstance(Context context) {
        if (FileDBHelper == null) {
            FileDBHelper = new FileDBHelper(context);
        }
        return FileDBHelper;
    }

    /**
     * Left empty because tables are created on demand by createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any older version, which with DB_VERSION 2 means only version 1; it adds the
        // file_type column that addItem binds as its sixth value.
        String sql = "Alter table teacherTable add column file_type TEXT ";
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The table name is concatenated into the SQL, so it must be a plain identifier such as
     * TABLE_NAME; file_id as primary key is what lets addItem's REPLACE overwrite a row with the
     * same id.
     */
    private void createTable(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + TEACHER_ID + " varchar(500) NOT NULL" + ", "
                + FILE_NAME + " varchar(500) NOT NULL" + ", "
                + FILE_URL + " varchar(500) NOT NULL" + ", "
                + FILE_ID + " varchar(500) NOT NULL" + " primary key" + ", "
                + FILE_SIZE + " varchar(500) NOT NULL" + ", "
                + FILE_TYPE + " varchar(500) NOT NULL" + " );";

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    private void deleteTable(String tableName) {
        String sql = "DROP TABLE IF EXISTS " + tableName;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Returns true whenever the statement runs, even when no row matched, because
     * executeUpdateDelete returns the row count, 0 included; a null key deletes nothing since
     * file_id = NULL is never true in SQL.
     */
    public boolean deleteItem(String tableName, String key) {
        boolean result = false;
        String sql = "delete from " + tableName + " where " + FILE_ID + "=?";
        try {
            SQLiteDatabase db = getWritableDatabase();
            SQLiteStatement stat = db.compileStatement(sql);
            try {
            if (key == null) {
                stat.bindNull(1);
            } else {
                stat.bindString(1, key);
            }
            long ret = stat.executeUpdateDelete();
            if (ret != -1) {
                result = true;
            }
            } finally {
                stat.close();
            }
        } catch (Exception e) {
            // A missing table or other SQL error is only logged and reported as false.
            Log.e(TAG, "deleteItem Error sql=" + sql + "--" + e.getMessage());
        }
        return result;
    }


    public boolean addItem(String tableName,String teacherId,String fileName,String url,String fileId,String size,String type) {
        boolean result = false;

        // Makes sure the table exists first, because onCreate creates none.
        createTable(tableName);

        // REPLACE removes any row with the same file_id before inserting, so adding a file twice
        // leaves one row holding the latest values.
        String m_sql = "replace into " + tableName + "("+ TEACHER_ID + "," + FILE_NAME + "," + FILE_URL +"," +
                FILE_ID  + "," + FILE_SIZE  + "," + FILE_TYPE+")"+"values(?,?,?,?,?,?)";
        Log.e("rqy", "--addItem--sql=" + m_sql);

        try {
            SQLiteDatabase db = getWritableDatabase();
            SQLiteStatement stat = db.compileStatement(m_sql);
            try {
            // bindString rejects null with IllegalArgumentException, so any null argument ends in
            // the catch below and a false result; the NOT NULL columns would refuse it anyway.
            stat.bindString(1, teacherId);
            stat.bindString(2, fileName);
            stat.bindString(3, url);
            stat.bindString(4, fileId);
            stat.bindString(5, size);
            stat.bindString(6, type);
            long ret = stat.executeInsert();
            if (ret != -1) {
                result = true;
            }
            } finally {
                stat.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

            Log.e("jfy", "addItem Error sql=" + m_sql + "--" + e.getMessage());
        }

        return result;
    }


    public ArrayList<FileBean> getFileList(String tableName,String id){
        ArrayList<FileBean> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // LIKE treats % and _ in the id as wildcards and compares ASCII letters
            // case-insensitively, so such an id can match more rows than an equality test would.
            String expr = TEACHER_ID + " like ?";
            cursor = db.rawQuery("select * from "
                    + tableName
                    + " where " + expr, new String[] {
                    id
            });
            // A missing table makes rawQuery throw instead; the catch then returns an empty list.
            if (cursor == null || cursor.getCount() == 0) {
                Log.e("jfy", "空表=="  );

            }else {
                cursor.moveToFirst();
                do{
                    String fileName = cursor.getString(cursor
                            .getColumnIndex(FILE_NAME));
                    String fileUrl = cursor.getString(cursor
                            .getColumnIndex(FILE_URL));
                    String fileId = cursor.getString(cursor
                            .getColumnIndex(FILE_ID));
                    String fileSize = cursor.getString(cursor
                            .getColumnIndex(FILE_SIZE));
                    String fileType = cursor.getString(cursor
                            .getColumnIndex(FILE_TYPE));
                    Log.e("jfy", fileName );

                    // 本地缓存文件以 URL 的 MD5 命名，文件不存在则删除记录
                    String urlPath = TFileUtils.getSDPath() + ".lsexfile/";
                    File file = new File(urlPath + Md5Util.digest(fileUrl));
                    if (!file.exists()) {
                        Log.e("jfy", fileName );
                        // A stale row is removed from the table and left out of the result, so the
                        // returned list holds only files that are actually cached.
                        deleteItem(tableName,fileId);
                    }else {
                        result.add(new FileBean(fileName,fileUrl,fileId,fileSize,fileType));
                    }

                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("rqy", "e.message=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same as getFileList, except each file is looked up by its stored name under myppt/ rather
     * than by the URL digest, so two records with the same name point at one file.
     */
    public ArrayList<FileBean> getStudentFileList(String tableName,String id){
        ArrayList<FileBean> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String expr = TEACHER_ID + " like ?";
            cursor = db.rawQuery("select * from "
                    + tableName
                    + " where " + expr, new String[] {
                    id
            });
            if (cursor == null || cursor.getCount() == 0) {
                Log.e("jfy", "空表=="  );

            }else {
                cursor.moveToFirst();
                do{
                    String fileName = cursor.getString(cursor
                            .getColumnIndex(FILE_NAME));
                    String fileUrl = cursor.getString(cursor
                            .getColumnIndex(FILE_URL));
                    String fileId = cursor.getString(cursor
                            .getColumnIndex(FILE_ID));
                    String fileSize = cursor.getString(cursor
                            .getColumnIndex(FILE_SIZE));
                    String fileType = cursor.getString(cursor
                            .getColumnIndex(FILE_TYPE));
                    Log.e("jfy", fileName );

                    String urlPath = TFileUtils.getSDPath() + "myppt/";
                    File file = new File(urlPath +  fileName);
                    if (!file.exists()) {
                        Log.e("jfy", fileName );
                        deleteItem(tableName,fileId);
                    }else {
                        result.add(new FileBean(fileName,fileUrl,fileId,fileSize,fileType));
                    }

                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("rqy", "e.message=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    public enum TableType {
        TEACHER;
    }
}
