/*
 * Tells a listener whether the device is online each time a connectivity-change broadcast arrives.
 * reqister registers the receiver, and setNetworkChangeListener chooses who is told.
 * isNetworkAvailable is also usable on its own.
 */
package com.brirador.social.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirador.social.sdkLog.LogHelper;

/**
 * 网络状态监听：网络变化广播到达时，按当前网络是否可用回调监听器
 */
public class LYTNetworkHelper {

    private NetworkChangeListener networkChangeListener;

    /**
     * Broadcasts that arrive before a listener is set are dropped. The network is re-read on every
     * broadcast rather than taken from the intent.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == networkChangeListener) return;
            if (isNetworkAvailable(context)) {
                LogHelper.printLogI("LYTNetworkHelper", "网络已连接");
                networkChangeListener.doConnected();
            } else {
                LogHelper.printLogE("LYTNetworkHelper", "网络已断开");
                networkChangeListener.doDisconnected();
            }
        }
    };

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as offline.
        NetworkInfo networkInfo = null == connectivityManager ? null : connectivityManager.getActiveNetworkInfo();
        return null != networkInfo && networkInfo.isConnected();
    }

    public interface NetworkChangeListener {
        void doConnected();

        void doDisconnected();
    }

    public void setNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        this.networkChangeListener = networkChangeListener;
    }

    // 注册网络变化广播
    public void reqister(Context context) {
        // Each call registers the same receiver with the context again.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
