// Stand-in for the Kuaishou monitor/attribution SDK common helper (ksmonitor).
package ksmonitor.sdk.report.core

import android.content.Context
import android.util.Log

object KsSdkCommon {
    var channelLoaded = false
    var apkChannel: String? = null
    var logTag = "KS_LOG"
    var debug = false
    var appContext: Context? = null

    fun init(context: Context?) {
        appContext = context?.applicationContext
        Log.d(logTag, "init debug=$debug package=${context?.packageName}")
    }

    fun logMessage(tag: String, msg: String) { Log.d(logTag, "$tag: $msg") }

    fun logWarning(tag: String, msg: String) { Log.w(logTag, "$tag: $msg") }
}
