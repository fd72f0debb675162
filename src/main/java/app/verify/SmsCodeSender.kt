/*
 * Sends an SMS verification code for a phone number and provides a click debounce. sendSmsCode
 * checks the number locally, sends SendSmsCodeRequest as a GET with the phone, and on success
 * shows a toast and starts SmsCodeCountdown on the given text view.
 */
package app.verify

import android.content.Context
import android.view.View
import android.widget.TextView
import app.login.request.SendSmsCodeRequest
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import java.util.regex.Pattern

/**
 * 短信验证码发送：手机号校验、发送验证码请求、防抖点击。
 */
object SmsCodeSender {

    /**
     * A single timestamp shared by every view passed to setDebouncedClick, so a click on one
     * button also blocks clicks on other buttons for 500 ms.
     */
    private var lastClickTime = 0L

    /**
     * 校验手机号 -> 发送验证码请求 -> 成功后启动倒计时。
     *
     * @param textView 发送按钮（承载倒计时显示，同时用于取 context），可为 null
     * @param phone 手机号（以 1 开头的 11 位数字）
     */
    @JvmStatic
    fun sendSmsCode(textView: TextView?, phone: String) {
        // Requires 1 followed by exactly ten more digits: 12345678901 passes, while the ten-digit
        // 1234567890 fails.
        val phonePattern = "^(1[0-9])\\d{9}$"
        val matched = Pattern.compile(phonePattern).matcher(phone).matches()
        // An invalid number never sends a request, and the prompt appears only when the text view
        // and its context exist.
        if (!matched) {
            textView?.context?.let {
                GMToastUtils.show(it.getString(ProxyUtils.getString(it, "please_input_phone_number")))
            }
            return
        }
        // The context is captured when the request is sent, so the success callback uses it for
        // the string lookup and the countdown.
        val requestContext: Context? = textView?.context
        val request: AbsBaseRequest = SendSmsCodeRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                GMToastUtils.show(ProxyUtils.getString(requestContext, "code_send_success"))
                val codeTimeTask = SmsCodeCountdown(textView, requestContext)
                codeTimeTask.start()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                textView?.context?.let { ctx ->
                    GMToastUtils.show(data?.msg ?: "")
                }
            }
        })
        val param = LinkedHashMap<String, Any>()
        param["phone"] = phone
        request.sendGetRequest(param)
    }

    /** 防抖点击：距上次执行间隔 >500ms 才执行 block。 */
    @JvmStatic
    fun setDebouncedClick(view: View, block: () -> Unit) {
        view.setOnClickListener { debouncedInvoke(block, it) }
    }

    private fun debouncedInvoke(block: () -> Unit, view: View) {
        // Example: with lastClickTime at 1000, a click at 1400 gives 400 and is ignored without
        // updating the time, and a click at 1501 runs.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            block()
        }
    }
}
