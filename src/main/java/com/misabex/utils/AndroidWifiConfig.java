/*
 * Holds one shared instance whose broadcast receiver watches connectivity changes and records
 * Wi-Fi state in a static flag. The caller registers the receiver returned by
 * getBroadcastReceiver. On each matching broadcast, it starts a background thread only when Wi-Fi
 * goes from disconnected to connected, then stores the new state.
 */
package com.misabex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidWifiConfig {
    private static AndroidWifiConfig instance = null;
    static boolean isConnected;
    
    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored and leave the flag unchanged.
            if (!action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.isConnected() && !isConnected) {
                new Thread(new Runnable() {
                    public void run() {
                    }
                }).start();
            }
            // The flag is updated after the check, so a run of "connected" broadcasts starts a
            // thread only for the first one.
            isConnected = info.isConnected();
        }
    };
    
    private AndroidWifiConfig() {
        super();
    }
    
    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static AndroidWifiConfig getAndroidWifiConfig() {
        if (null == instance) {
            instance = new AndroidWifiConfig();
        }
        
        return instance;
    }
    
    public void manageData() {
        
    }
    
    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }
    
}
