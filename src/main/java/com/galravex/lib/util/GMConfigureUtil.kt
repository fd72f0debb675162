/*
 * Reads a whole assets file as text and returns null when it cannot be opened or read. getSdkInfo
 * reads JSON string fields, with an empty default.
 */
package com.galravex.lib.util

import android.content.Context
import org.json.JSONObject
import java.io.IOException

object GMConfigureUtil {
    fun getAssetsString(context: Context, name: String): String? =
        try {
            context.assets.open(name).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            null
        }

    fun getSdkInfo(json: JSONObject, key: String): String = json.optString(key, "")
}
