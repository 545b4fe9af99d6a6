package com.telvoto.apps.mobile.hardware.test.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.WifiTest;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;

/**
 * Registered by WifiTest for CONNECTIVITY_ACTION: tells it whether a network is connected now.
 */
public class WifiChangeReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WifiTest.changeNetwork(AppHelper.isOnline(context));
    }
}
