/*
 * Stand-in for the network-information plugin's NetworkManager, in the one form that PdfView calls:
 * execute(activity) names the active connection from ConnectivityManager, "none" when nothing is connected.
 */
package org.apache.cordova.networkinformation;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

    public String execute(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            // Every mobile connection gives "cellular" in this stub, while the plugin reports the
            // generation, such as "3g" or "4g", where it can tell it.
            case ConnectivityManager.TYPE_MOBILE:
                return "cellular";
            default:
                return "unknown";
        }
    }
}
