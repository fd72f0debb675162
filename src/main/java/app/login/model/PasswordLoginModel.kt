/*
 * Runs password login and hands both outcomes to a single LoginCallback, set beforehand with
 * setLoginCallback. loginWithPhoneCode posts the params as a form, and the answer comes back on
 * the main looper through LogOffResultCallback to onSuccess or onFailure.
 */
package app.login.model

import app.login.request.PasswordLoginRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

/** 账号密码登录与注销的结果出口 */
class PasswordLoginModel {
    var callback: LoginCallback? = null
        private set

    interface LoginCallback {
        fun onSuccess(data: ResponseBean<LoginBean?>)
        fun onFailure(data: ResponseBean<*>)
    }

    fun setLoginCallback(cb: LoginCallback) {
        callback = cb
    }

    /** 账号密码登录（params: username, password）；成功后由 SDKLoginManager 保存登录状态 */
    fun loginWithPhoneCode(params: Map<String, Any>) {
        val request = PasswordLoginRequest()
        request.setCallBack(object : LogOffResultCallback(this) {
            override fun onRequestSuccess(data: ResponseBean<LoginBean?>?) {
                // Saved before forwarding, so onSuccess sees a stored login; null data skips
                // saving but is still forwarded.
                data?.data?.let { SDKLoginManager.loginSuccess(it, "password") }
                super.onRequestSuccess(data)
            }
        })
        request.sendPostRequest(params)
    }
}
