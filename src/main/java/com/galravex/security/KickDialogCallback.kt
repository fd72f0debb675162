/*
 * Confirming only writes a debug log line; no state changes here.
 */
package com.galravex.security

import android.util.Log
import com.galravex.lib.constant.SDKConstant

/** 踢出提示框的确认按钮：只关闭提示框，退出由 KickCountdownTimer 在5s后执行 */
class KickDialogCallback {
    fun onConfirm() {
        Log.d(SDKConstant.SDK_TAG, "kick dialog confirmed")
    }
}
