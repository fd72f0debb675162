/*
 * Presenter that cancels an account using a phone number and a code. logOffAccount sends a
 * LogOffRequest whose callback is a LogOffResultCallback wrapping the shared PasswordLoginModel,
 * and the LoginCallback that initAfterView installs on that model then handles the result.
 * initAfterView must therefore have run before logOffAccount for the outcome to be handled here.
 */
package app.login.presenter

import app.login.contract.LogOffPresenterContract
import app.login.contract.LogOffView
import app.login.model.LogOffResultCallback
import app.login.model.PasswordLoginModel
import app.login.request.LogOffRequest
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

/**
 * LogOffPresenter —— 手机号+验证码注销账户的 Presenter。
 *
 * 发起注销请求，结果经 [PasswordLoginModel] 的回调更新 View（[LogOffView]）或 GMToastUtils 提示；
 * 注销成功后清空 Activity 栈。
 */
class LogOffPresenter : BaseMvpPresenter<LogOffView>(), LogOffPresenterContract {

    private val logOffModel = PasswordLoginModel()

    override fun initAfterView() {
        super.initAfterView()
        logOffModel.setLoginCallback(object : PasswordLoginModel.LoginCallback {
            override fun onSuccess(data: ResponseBean<LoginBean?>) {
                // 注销成功 → 清空所有 Activity
                BaseActivity.clearAllActivity()
            }

            override fun onFailure(data: ResponseBean<*>) {
                // Only code 20054 goes to the view, and only while a view is attached; every other
                // failure code shows the server message as a toast.
                if (data.code == 20054) {
                    if (isViewAttached) view.logOffAccountRegisterError()
                } else {
                    GMToastUtils.show(data.msg)
                }
            }
        })
    }

    /** 手机号验证码注销账户 */
    override fun logOffAccount(phone: String, code: String) {
        val requestParams = LinkedHashMap<String, Any>().apply {
            put("phone", phone)
            put("code", code)
        }
        val request = LogOffRequest()
        request.setCallBack(LogOffResultCallback(logOffModel))
        // A null device ID is sent as an empty string, so the sm_device_id key is always present.
        requestParams["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
        request.sendPostRequest(requestParams)
    }
}
