/*
 * Runs once for SDKSecurityManager.DIALOG_SHOW_TIME, ticking each second without acting, and then
 * triggers the kick.
 */
package com.galravex.security

import android.os.CountDownTimer

/** 提示框弹出5s后执行易盾踢出 */
class KickCountdownTimer : CountDownTimer(SDKSecurityManager.DIALOG_SHOW_TIME, 1000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        SDKSecurityManager.onHandleKickForYD()
    }
}
