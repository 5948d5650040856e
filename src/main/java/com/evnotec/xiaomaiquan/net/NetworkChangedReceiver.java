/*
 * On each broadcast, asks ConnectivityManager for the active network and posts a
 * NetworkChangedEvent on the default EventBus.
 */
package com.evnotec.xiaomaiquan.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No event is posted when the connectivity service is unavailable; with no active network,
        // isAvailable is false.
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            NetworkChangedEvent networkChangedEvent = new NetworkChangedEvent();
            networkChangedEvent.isAvailable = info != null && info.isAvailable();
            EventBus.getDefault().post(networkChangedEvent);
        }
    }
}
