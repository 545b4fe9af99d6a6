/*
 * Opens db_hardware_test.db at version 1 through SQLiteAssetHelper, which copies a prepared
 * database from the app's assets when it is first used.
 */
package com.telvoto.apps.mobile.hardware.test.application.DBHelper;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "db_hardware_test.db";

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

}
