// Stand-in for the Tencent GDT user-action SDK (GDTAction).
package com.qq.gdt.action

import android.content.Context
import android.util.Log
import org.json.JSONObject
import java.util.Collections

object GDTAction {
    /** Every call of GDTAction and ActionUtils, e.g. "logAction:START_APP", "onPurchase:...". */
    @JvmField val events: MutableList<String> = Collections.synchronizedList(ArrayList())

    internal fun record(s: String) { Log.d("GDT", s); events.add(s) }

    @JvmStatic fun init(context: Context?, userActionSetId: String?, appSecretKey: String?) = record("init:$userActionSetId")

    @JvmStatic fun logAction(action: String?) = record("logAction:$action")

    @JvmStatic fun logAction(action: String?, params: JSONObject?) = record("logAction:$action:$params")
}
