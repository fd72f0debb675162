// Stand-in for the Reyun tracking SDK (Tracking).
package com.reyun.tracking.sdk

import android.app.Application
import android.util.Log
import java.util.Collections

/**
 * Each method only logs and records a string in events; unlike the Reyun SDK, nothing is sent over
 * the network.
 */
object Tracking {
    /** Every call, e.g. "setEvent:name:{k=v}", "setOrder:id:CNY:6.0". */
    @JvmField val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    @JvmField var initialized = false

    private fun record(s: String) { Log.d("Reyun", s); events.add(s) }

    @JvmStatic fun setDebugMode(debug: Boolean) = record("setDebugMode:$debug")

    @JvmStatic fun initWithKeyAndChannelId(app: Application?, params: InitParameters?) {
        initialized = !params?.appKey.isNullOrEmpty()
        record("init:${params?.appKey}:${params?.channelId}" + if (initialized) "" else ":failed")
    }

    @JvmStatic fun setEvent(name: String?, params: Map<*, *>?) = record("setEvent:$name:$params")

    @JvmStatic fun exitSdk() { initialized = false; record("exitSdk") }

    @JvmStatic fun setLoginSuccessBusiness(accountId: String?) = record("setLoginSuccessBusiness:$accountId")

    @JvmStatic fun setOrder(orderId: String?, currency: String?, amount: Float) = record("setOrder:$orderId:$currency:$amount")

    @JvmStatic fun setRegisterWithAccountID(accountId: String?) = record("setRegisterWithAccountID:$accountId")
}
