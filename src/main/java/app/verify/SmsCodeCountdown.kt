/*
 * Sixty-second timer ticking each second; the caller starts it, and the label text captured at
 * construction comes back on finish.
 */
package app.verify

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView

/** 发送验证码后的倒计时：按钮不可点并显示剩余秒数，结束后恢复。 */
class SmsCodeCountdown(private val textView: TextView?, context: Context? = textView?.context) :
    CountDownTimer(60_000, 1_000) {
    private val text: CharSequence? = textView?.text

    override fun onTick(millisUntilFinished: Long) {
        textView?.isEnabled = false
        // Rounds up: 59,001 ms left gives (59,001 + 999) / 1000 = 60, shown as "60s".
        textView?.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        textView?.isEnabled = true
        textView?.text = text
    }
}

/** 同一个倒计时（uid 验证码） */
typealias UidCodeCountdown = SmsCodeCountdown
