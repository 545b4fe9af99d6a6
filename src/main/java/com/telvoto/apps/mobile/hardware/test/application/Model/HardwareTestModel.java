/*
 * A plain holder of one row's values; the four-argument constructor fills all but id, which stays
 * 0 unless setId is called.
 */
package com.telvoto.apps.mobile.hardware.test.application.Model;

/**
 * One row of tbl_hardware_status: a check of a group on a day, with its status (0 untested,
 * 1 passed, 2 failed).
 */
public class HardwareTestModel {
    private int id;
    /**
     * The group the check belongs to, such as "Sound" or "Camera".
     */
    private String parentCategory;
    private String childName;
    /**
     * The day as MM-dd-yyyy text, the form Global.getCurrentDate gives.
     */
    private String date_time;
    /**
     * Starts at 0, the untested value, when the empty constructor is used.
     */
    private int status;

    public HardwareTestModel() {
    }

    public HardwareTestModel(String parentCategory, String childName, String date_time, int status) {
        this.parentCategory = parentCategory;
        this.childName = childName;
        this.date_time = date_time;
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(String parentCategory) {
        this.parentCategory = parentCategory;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
