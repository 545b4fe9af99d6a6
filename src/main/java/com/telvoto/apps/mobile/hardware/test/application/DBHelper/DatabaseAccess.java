/*
 * Keeps hardware test results in the SQLite table tbl_hardware_status, where each row holds an id,
 * a parent category, a child name, an integer status and a date_time string. getInstance returns
 * one shared object built from the first caller's context. open must run before any other method,
 * because they all use the database field it sets, and close releases that database. Rows are
 * grouped by their exact date_time text: they are added for a date, read or counted for a date,
 * updated by child name and date, and their distinct dates are listed after a leading "Select
 * Date" entry.
 */
package com.telvoto.apps.mobile.hardware.test.application.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {
    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static DatabaseAccess instance;

    /**
     * Private constructor to avoid object creation from outside classes.
     *
     * @param context
     */
    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Return a singleton instance of DatabaseAccess.
     *
     * @param context the Context
     * @return the instance of DatabaseAccess
     */
    public static DatabaseAccess getInstance(Context context) {
        // Only the first caller's context is used to build the helper; later calls get the same
        // object whatever context they pass.
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Open the database connection.
     */
    public void open() {
        // Sets the database field that every query, insert and update uses, so those methods throw
        // NullPointerException until this has run.
        this.database = openHelper.getWritableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        if (database != null) {
            this.database.close();
        }
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails; no id is put, so
     * the table supplies it.
     */
    public long addDailyTest(HardwareTestModel test) {

        ContentValues values = new ContentValues();
        values.put("parent_category", test.getParentCategory());
        values.put("child_name", test.getChildName());
        values.put("status", test.getStatus());
        values.put("date_time", test.getDate_time());

        // Inserting Row
        return database.insert("tbl_hardware_status", null, values);
    }

    public List<HardwareTestModel> getTestList(String date) {
        List<HardwareTestModel> testList = new ArrayList<>();
        String[] args = new String[]{date};

        // date_time is compared as exact text, so a date matches only rows stored with the
        // identical string.
        String selectQuery = "select * from tbl_hardware_status WHERE date_time=?";
        Cursor cursor = database.rawQuery(selectQuery, args);
        if(cursor.moveToFirst()){
            do{
                HardwareTestModel test = new HardwareTestModel();

                // Columns are read by position (0 id, 1 parent_category, 2 child_name, 3 status, 4
                // date_time), so the table's column order must match; id and status go through
                // Integer.parseInt, which throws on null or non-numeric text.
                test.setId(Integer.parseInt(cursor.getString(0)));
                test.setParentCategory(cursor.getString(1));
                test.setChildName(cursor.getString(2));
                test.setStatus(Integer.parseInt(cursor.getString(3)));
                test.setDate_time(cursor.getString(4));
                testList.add(test);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return testList;
    }

    public String getLastDate(){
        String lastDate = "";

        // MAX on text compares strings, so the result is the latest date only if stored dates sort
        // in time order; on an empty table MAX yields one row holding NULL, so this returns null
        // rather than "".
        String selectQuery = "SELECT MAX (date_time) AS \"Max Date\" FROM tbl_hardware_status";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            lastDate = cursor.getString(0);
        }
        cursor.close();
        return lastDate;
    }

    public int getListCount(String date){
        int count = 0;
        String[] args = new String[]{date};
        // Counts only the rows for that date whose status is 0.
        String selectCount = "select count(*) from tbl_hardware_status where date_time = ? and status = 0; ";
        Cursor c = database.rawQuery(selectCount, args);
        if(c.moveToFirst()){
            // count(*) always returns one row, so a date with no matching rows gives 0.
            count = Integer.parseInt(c.getString(0));
        }
        c.close();
        return count;
    }

    /**
     * Stores status in the status column of every row matching both child_name and date.
     * Returns the number of rows changed.
     */
    public long updateTest(int status, String child_name, String date){
        ContentValues value = new ContentValues();

        value.put("status", status);

        return database.update("tbl_hardware_status", value, "child_name=? and date_time=?", new String[]{child_name, date});
    }

    public List<String> getDateList(){
        List<String> dates = new ArrayList<>();
        // There is no ORDER BY, so dates come back in whatever order SQLite returns them.
        String selectDate = "select DISTINCT(date_time) from tbl_hardware_status;";
        Cursor cursor = database.rawQuery(selectDate, null);
        // Added before the real dates, so the list always has at least this entry and real dates
        // start at index 1.
        dates.add("Select Date");
        if(cursor.moveToFirst()){
            do{
                dates.add(cursor.getString(0));
            }while(cursor.moveToNext());
        }
        cursor.close();
        return dates;
    }




}
