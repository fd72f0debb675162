// Stand-in for the Umeng analytics SDK (UMConfigure).
package com.umeng.commonsdk

import android.content.Context
import android.util.Log
import java.util.Collections

/**
 * Each method only logs and records a string; unlike Umeng's SDK, nothing is configured or sent.
 */
object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    /** Every call, e.g. "init:key:channel:1". */
    @JvmField val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    @JvmField var initialized = false

    private fun record(s: String) { Log.d("Umeng", s); events.add(s) }

    @JvmStatic fun preInit(context: Context?, appKey: String?, channel: String?) = record("preInit:$appKey:$channel")

    @JvmStatic fun submitPolicyGrantResult(context: Context?, granted: Boolean) = record("submitPolicyGrantResult:$granted")

    @JvmStatic fun setLogEnabled(enabled: Boolean) = record("setLogEnabled:$enabled")

    @JvmStatic fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        initialized = !appKey.isNullOrEmpty()
        record("init:$appKey:$channel:$deviceType" + if (initialized) "" else ":failed")
    }
}
