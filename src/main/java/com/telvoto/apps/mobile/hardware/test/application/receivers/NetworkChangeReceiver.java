package com.telvoto.apps.mobile.hardware.test.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.CellularTest;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;

/**
 * Registered by CellularTest for CONNECTIVITY_ACTION: tells it whether a network is connected now.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CellularTest.changeNetwork(AppHelper.isOnline(context));
    }
}
