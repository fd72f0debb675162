/*
 * UI helpers around verification codes: a click debounce, a click listener spread across a
 * ConstraintLayout Group, a toast wrapper, and sending a uid code. sendUidCode sends
 * SendUidCodeRequest as a GET and, on success, shows a toast and starts UidCodeCountdown. The
 * debounce timestamp is separate from the one in SmsCodeSender.
 */
package app.verify

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.login.request.SendUidCodeRequest
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

/**
 * 验证码/通用 UI 工具：防抖点击、Group 点击监听、发送 uid 验证码、Toast 提示。
 */
object VerifyCodeUtils {

    /**
     * A single timestamp shared by every debounced view here, with a 500 ms window counted from
     * the last accepted click.
     */
    private var lastClickTime = 0L

    @JvmStatic
    fun setDebouncedClick(view: View, block: () -> Unit) {
        view.setOnClickListener { debouncedInvoke(block, it) }
    }

    private fun debouncedInvoke(block: () -> Unit, view: View) {
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            block()
        }
    }

    @JvmStatic
    fun setGroupClickListener(group: Group, listener: View.OnClickListener) {
        // The listener is set on each view the Group references, each looked up by id under the
        // group's root view.
        for (id in group.referencedIds) {
            group.rootView.findViewById<View>(id).setOnClickListener(listener)
        }
    }

    /** Toast 提示（使用 GMToastUtils）。 */
    @JvmStatic
    fun showToast(activity: Activity, msg: String) {
        GMToastUtils.show(msg)
    }

    /** 发送 uid 验证码，成功后启动倒计时（UidCodeCountdown）。 */
    @JvmStatic
    fun sendUidCode(textView: TextView?, phone: String) {
        val request: AbsBaseRequest = SendUidCodeRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                GMToastUtils.show(ProxyUtils.getString(textView?.context, "code_send_success"))
                UidCodeCountdown(textView).start()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                textView?.context?.let {
                    GMToastUtils.show(data?.msg ?: "")
                }
            }
        })
        val param = LinkedHashMap<String, Any>()
        // The phone argument is sent under the key uid, and no format check is done on it here.
        param["uid"] = phone
        request.sendGetRequest(param)
    }
}
