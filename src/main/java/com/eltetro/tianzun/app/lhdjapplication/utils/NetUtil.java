/*
 * Answers connectivity questions from the active network, reported by one ConnectivityManager
 * taken from the xUtils application context when the class loads. hasNet and hasNetNoToast count
 * only mobile or Wi-Fi as connected, so any other active type gives false. hasNet also shows a
 * no-network toast, but only when no network is active at all. isWifi and isMobile each test a
 * single type.
 */
package com.eltetro.tianzun.app.lhdjapplication.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltetro.tianzun.app.lhdjapplication.R;

import org.xutils.x;

/**
 * 网络工具类
 */
public class NetUtil {
    Context ctx;

    /**
     * Built in the static initializer, so x.app() must already be set up before NetUtil is first
     * used.
     */
    private static final ConnectivityManager CONNECTIVITY_MANAGER = (ConnectivityManager) x.app().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);


    /**
     * is network available; shows a toast when there is no network.
     */
    public static boolean hasNet(Context ctx) {
        boolean hasNet = false;
        NetworkInfo netInfo = getNetworkInfo();
        if (netInfo != null) {
            int networkType = netInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE || networkType == ConnectivityManager.TYPE_WIFI) {
                hasNet = true;
            }
        } else {
            // ctx is used only on this path, so it must be non-null whenever no network is active.
            Toast.show(ctx, ctx.getResources().getString(R.string.no_wifi), 0);
        }
        return hasNet;
    }

    /**
     * is network available.
     */
    public static boolean hasNetNoToast(Context ctx) {
        boolean hasNet = false;
        NetworkInfo netInfo = getNetworkInfo();
        if (netInfo != null) {
            int networkType = netInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE || networkType == ConnectivityManager.TYPE_WIFI) {
                hasNet = true;
            }
        }
        return hasNet;
    }

    /**
     * is wifi connect.
     */
    public static boolean isWifi() {
        NetworkInfo netInfo = getNetworkInfo();
        return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo netInfo = getNetworkInfo();
        return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }




    private static NetworkInfo getNetworkInfo() {
        // Null when no network is active; each caller in this class checks for that before reading
        // the type.
        return CONNECTIVITY_MANAGER.getActiveNetworkInfo();
    }

    public static void addNetListener() {
    }

}
