/*
 * Login screen helpers: bindPhone opens the phone-binding screen, and autoLogin sends a saved
 * account and password through PasswordLoginModel. On failure, autoLogin tells the user, reports
 * the failure to SDKLoginManager and falls back to LoginActivity.
 */
package sdk.common.impl.core.login

import android.app.Activity
import android.content.Intent
import app.login.model.PasswordLoginModel
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.view.BindPhoneActivity
import com.galravex.login.view.LoginActivity

object LoginHelper {
    /** 打开绑定手机号页面 */
    @JvmStatic
    fun bindPhone(activity: Activity) {
        activity.startActivity(Intent(activity, BindPhoneActivity::class.java))
    }

    /** 用保存的账号密码登录；失败时提示并打开手机号登录页 */
    @JvmStatic
    fun autoLogin(activity: Activity, password: String, account: String) {
        // When either saved value is empty, nothing happens at all, not even the fallback screen.
        if (account.isEmpty() || password.isEmpty()) return
        val model = PasswordLoginModel()
        model.setLoginCallback(object : PasswordLoginModel.LoginCallback {
            override fun onSuccess(data: ResponseBean<LoginBean?>) {
            }

            // The order is: toast the server message, notify the login listener, then open the
            // login screen from the given activity.
            override fun onFailure(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
                SDKLoginManager.loginFail(data.msg)
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            }
        })
        model.loginWithPhoneCode(linkedMapOf("username" to account, "password" to password))
    }
}
