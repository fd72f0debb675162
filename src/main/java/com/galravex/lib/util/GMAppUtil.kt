/*
 * Reports the app's package name, not its display label, as its name.
 */
package com.galravex.lib.util

import android.content.Context

object GMAppUtil {
    /** 包名（存入 HttpConstant.SDK_PACK_NAME） */
    fun getAppName(context: Context): String = context.packageName
}
