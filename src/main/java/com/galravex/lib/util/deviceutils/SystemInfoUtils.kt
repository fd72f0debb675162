/*
 * Records the missing-OAID reason in SDKConstant.OAID_ERROR, then logs it to logcat and to the SDK
 * log file. The file entry is skipped unless GMLogUtils.checkLogFile has run earlier.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.util.Log
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.util.log.GMLogUtils

object SystemInfoUtils {
    /** 本机没有 OAID 服务：记录错误原因，OAID 由 OaidHelper.getSelfOaid 兜底 */
    fun OAIDInit(context: Context) {
        SDKConstant.OAID_ERROR = "no OAID provider on this device (${context.packageName})"
        Log.i("OaidHelper", "OAIDInit: ${SDKConstant.OAID_ERROR}")
        GMLogUtils.writeLog("OAIDInit,${SDKConstant.OAID_ERROR}")
    }
}
