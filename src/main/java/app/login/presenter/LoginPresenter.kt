/*
 * Presenter for login with a phone number and a code. loginWithCode builds the parameters and
 * sends a LoginRequest whose LoginResultCallback wraps the LoginModel. The callback set on that
 * model in initAfterView turns the result into view updates, toasts and an event report, so it
 * must be set before a login is sent.
 */
package app.login.presenter

import app.login.contract.LoginPresenterContract
import app.login.contract.LoginView
import app.login.model.LoginResultCallback
import app.login.request.LoginRequest
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel

/**
 * LoginPresenter —— 手机号+验证码登录的 Presenter。
 *
 * 发起登录请求，结果经 [LoginModel] 的回调更新 View（[LoginView]）或 GMToastUtils 提示。
 */
class LoginPresenter : BaseMvpPresenter<LoginView>(), LoginPresenterContract {

    private val loginModel = LoginModel()

    override fun initAfterView() {
        super.initAfterView()
        loginModel.callback = object : LoginModel.LoginCallback {
            override fun loginSuccess(data: ResponseBean<LoginBean?>) {
                if (isViewAttached) view.loginSuccess(data)
                val accountLogOffing = SDKLoginManager.accountLogOffing
                // The success toast is suppressed only when accountLogOffing equals 1; null or any
                // other value, such as 0, shows it.
                if (accountLogOffing == null || accountLogOffing != 1) {
                    GMToastUtils.show("登录成功")
                }
            }

            // Verification prompts get no handling in this presenter.
            override fun loginVerify(msg: String) {
            }

            override fun loginFailed(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
                // Each failure reports the click_freelogin_login event, with the server code and
                // message joined into one text.
                DataReportingManage.sendEvent(
                    "click_freelogin_login",
                    "执行登录,code:" + data.code + ",msg:" + data.msg
                )
            }
        }
    }

    /** 手机号验证码登录 */
    override fun loginWithCode(phone: String, code: String, isCancel: Int) {
        val requestParams = LinkedHashMap<String, Any>().apply {
            put("phone", phone)
            put("code", code)
            put("is_cancel", isCancel)
        }
        val request = LoginRequest()
        request.setCallBack(LoginResultCallback(loginModel))
        // The LinkedHashMap keeps insertion order: phone, code, is_cancel, sm_device_id,
        // gameIdForLogin, channelIdForLogin, sdkParamsSign. A null device ID is sent as an empty
        // string.
        requestParams["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
        requestParams["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        requestParams["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        requestParams["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        request.sendPostRequest(requestParams)
    }
}
