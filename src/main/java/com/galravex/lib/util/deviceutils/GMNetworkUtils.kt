/*
 * isNetworkConnected is false when there is no ConnectivityManager or no active network.
 * isWifiProxy reports any configured proxy, whatever the network type.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils

object GMNetworkUtils {
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }

    /** 是否设置了网络代理 */
    fun isWifiProxy(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val proxy = cm?.defaultProxy
        if (proxy != null && !TextUtils.isEmpty(proxy.host) && proxy.port > 0) return true
        // Without a usable default proxy, the JVM http.proxyHost and http.proxyPort properties
        // decide. A missing or non-numeric port becomes -1 and counts as no proxy.
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1
        return !TextUtils.isEmpty(host) && port > 0
    }
}
