/*
 * Static helpers that ask ConnectivityManager about the wifi and mobile networks.
 * isInternetConnection requires one of them to be in the CONNECTED state. isWifi and
 * isOtherNetwork each report only whether that one network type is available.
 */
package jbit.lazizpizza.InternetConection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConection {

    /**
     * Returns true as soon as wifi or mobile is both available and CONNECTED, and false otherwise.
     * Any exception thrown during the check also yields false.
     */
    public static boolean isInternetConnection(Context mContext) {
        boolean connected = true;
        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo Mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        try {
            // Wifi is tested first. Because the || short-circuits, a connected wifi returns true
            // without the mobile network being looked at.
            if ((wifi.isAvailable() && wifi.getState() == NetworkInfo.State.CONNECTED)
                    || (Mobile.isAvailable() && Mobile.getState() == NetworkInfo.State.CONNECTED)
                    ) {
                return connected;
            }
            connected = false;
        } catch (Exception e) {
            connected = false;
        }
        return connected;
    }

    /**
     * Reports availability only, not a live connection. A device without wifi gives false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isAvailable();
    }

    /**
     * Mobile counterpart of isWifi: availability only, and false on a device without a mobile
     * network.
     */
    public static boolean isOtherNetwork(Context mContext) {
        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo Mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return Mobile != null && Mobile.isAvailable();
    }
}
