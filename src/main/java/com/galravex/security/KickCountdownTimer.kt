package com.galravex.security

import android.os.CountDownTimer

/** 提示框弹出5s后执行易盾踢出 */
class KickCountdownTimer : CountDownTimer(5000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        SDKSecurityManager.onHandleKickForYD()
    }
}
