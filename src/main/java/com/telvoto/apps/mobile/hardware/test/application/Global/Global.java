package com.telvoto.apps.mobile.hardware.test.application.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Global {

    /**
     * Today in the MM-dd-yyyy form that MainActivity.addNewRecord stores, since rows are matched
     * on that text.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("MM-dd-yyyy").format(new Date());
    }
}
