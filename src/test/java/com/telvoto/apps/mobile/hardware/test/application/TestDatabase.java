package com.telvoto.apps.mobile.hardware.test.application;

import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * DatabaseAccess keeps its first caller's context in a static field, which outlives a Robolectric
 * test; each test drops it so that it opens the copy of the shipped database that its own
 * application holds.
 */
public final class TestDatabase {
    private TestDatabase() {
    }

    public static DatabaseAccess fresh() {
        try {
            Field instance = DatabaseAccess.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Adds today's rows of a group at status 0, as the splash does for every group. */
    public static void addToday(String parentCategory, String... childNames) {
        DatabaseAccess db = fresh();
        db.open();
        for (String childName : childNames) {
            db.addDailyTest(new com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel(
                    parentCategory, childName, Global.getCurrentDate(), 0));
        }
        db.close();
    }

    /** Stores a status for a check of today. */
    public static void store(int status, String childName) {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        db.updateTest(status, childName, Global.getCurrentDate());
        db.close();
    }

    /** The status stored for a check of today. */
    public static int status(String childName) {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        try {
            for (com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel row
                    : db.getTestList(Global.getCurrentDate())) {
                if (row.getChildName().equals(childName)) {
                    return row.getStatus();
                }
            }
            return -1;
        } finally {
            db.close();
        }
    }
}
