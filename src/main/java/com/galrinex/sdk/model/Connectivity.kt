/*
 * Classifies the device's active network as online or offline according to the network type
 * ConnectivityManager reports.
 */
package com.galrinex.sdk.model

import android.content.Context
import android.net.ConnectivityManager
import com.galrinex.sdk.extensions.connectivityManager

class Connectivity {

    enum class ConnectivityStatus {
        UNKNOWN, ONLINE, OFFLINE
    }

    companion object {
        fun getConnectivityStatus(context: Context): ConnectivityStatus {
            val cm = context.connectivityManager
            val networkInfo = cm.activeNetworkInfo
            // No active network yields OFFLINE, and so does any type outside the five listed, so
            // UNKNOWN is never returned.
            networkInfo?.let {
                return when (networkInfo.type) {
                    ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_BLUETOOTH,
                    ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_VPN -> ConnectivityStatus.ONLINE
                    else -> ConnectivityStatus.OFFLINE
                }
            } ?: return ConnectivityStatus.OFFLINE
        }
    }

}
