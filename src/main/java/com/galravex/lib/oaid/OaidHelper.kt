/*
 * Supplies a device id when no OAID provider exists. getSelfOaid returns the UUID kept in private
 * preferences, generating and saving one on its first call, and passes that id to the registered
 * callback before returning it. getInstance keeps one shared instance behind a lock.
 */
package com.galravex.lib.oaid

import android.content.Context
import java.util.UUID

/** 本机没有 OAID 服务，使用自生成并保存的 id */
class OaidHelper private constructor(private var context: Context) {
    private var oaidGotCallback: ((String?) -> Unit)? = null

    fun setOaidGotCallback(callback: (String?) -> Unit) {
        oaidGotCallback = callback
    }

    fun getSelfOaid(): String {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        var id = sp.getString(KEY_SELF_OAID, "") ?: ""
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            sp.edit().putString(KEY_SELF_OAID, id).apply()
        }
        oaidGotCallback?.invoke(id)
        return id
    }

    companion object {
        private const val SP_NAME = "gm_sdk_oaid"
        private const val KEY_SELF_OAID = "self_oaid"
        private var instance: OaidHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OaidHelper {
            val ctx = context.applicationContext ?: context
            // An existing instance keeps its callback and only swaps in the newer context.
            return instance?.also { it.context = ctx } ?: OaidHelper(ctx).also { instance = it }
        }
    }
}
