/*
 * Reports the connection state to HomeActivity.isStateNet each time the broadcast arrives.
 */
package com.meltatec.red.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltatec.red.activity.HomeActivity;
import com.meltatec.red.utlis.NetworkUtils;

/**
 * Hands Wi-Fi and connectivity changes to the home screen: 1 connected, 0 offline.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This acts only when the receiver was registered through a HomeActivity, whose context
        // onReceive then receives. Any other context is ignored.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).isStateNet(NetworkUtils.isConnected() ? 1 : 0);
        }
    }
}
