// Stand-in for the Umeng analytics SDK (MobclickAgent).
package com.umeng.analytics

import android.content.Context
import android.util.Log
import java.util.Collections

object MobclickAgent {
    /** Every call, e.g. "onEvent:__login:{userid=1}", "onKillProcess". */
    @JvmField val events: MutableList<String> = Collections.synchronizedList(ArrayList())

    private fun record(s: String) { Log.d("Umeng", s); events.add(s) }

    @JvmStatic fun onEvent(context: Context?, eventId: String?, params: Map<String, String>?) = record("onEvent:$eventId:$params")

    @JvmStatic fun onKillProcess(context: Context?) = record("onKillProcess")
}
