package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;

/**
 * Registered by QuickText for CONNECTIVITY_ACTION: tells it whether a network is connected now.
 */
public class checkWifiNetwork extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        QuickText.changeNetwork(AppHelper.isOnline(context));
    }
}
