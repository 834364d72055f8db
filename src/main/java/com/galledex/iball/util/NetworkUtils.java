/*
 * Answers whether the device is online right now by asking the ConnectivityManager obtained
 * through Forum.getInstance().
 */
package com.galledex.iball.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galledex.iball.Forum;

public class NetworkUtils {

    /**
     * True when the application's ConnectivityManager has an active, connected network.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Forum.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return info != null && info.isConnected();
    }
}
