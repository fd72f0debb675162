/*
 * Wraps one private preferences file for string reads and writes. Missing keys read as an empty
 * string, and writes use apply, so the disk write happens in the background. getInstance builds a
 * new wrapper on each call, but every wrapper uses the same file.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.content.SharedPreferences

class GMSPUtils private constructor(context: Context) {
    private val sp: SharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    companion object {
        private const val SP_NAME = "gm_sdk_sp"

        @JvmStatic
        fun getInstance(context: Context): GMSPUtils = GMSPUtils(context)
    }
}
