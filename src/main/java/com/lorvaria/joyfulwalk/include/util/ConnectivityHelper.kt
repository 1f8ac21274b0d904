/*
 * Reports whether the device has an active network over Wi-Fi or cellular, using the capabilities
 * API on Android M and later and the older network info API below it.
 */
package com.lorvaria.joyfulwalk.include.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object ConnectivityHelper {

    fun isConnectedToNetwork(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            // Both the network and its capabilities are null when offline; other transports such
            // as Ethernet make this return false.
            if (activeNetwork != null && networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                return true
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            // On older releases the network must also report isConnected, and only the Wi-Fi or
            // mobile types count.
            if (activeNetwork != null && activeNetwork.isConnected &&
                (activeNetwork.type == ConnectivityManager.TYPE_WIFI ||
                        activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
            ) {
                return true
            }
        }
        return false
    }
}
