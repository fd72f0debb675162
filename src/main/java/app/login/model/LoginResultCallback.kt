/*
 * Same forwarding as LogOffResultCallback, but to LoginModel's callback as loginSuccess and
 * loginFailed; the callback is read on delivery, and a success with no response is dropped.
 */
package app.login.model

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel

/** LoginRequest 的回调：结果交给 [LoginModel.callback] */
class LoginResultCallback(private val model: LoginModel) : AbsBaseRequest.CallBack<ResponseBean<LoginBean?>>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean?>?) {
        data?.let { model.callback?.loginSuccess(it) }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        model.callback?.loginFailed(data ?: ResponseBean<Any?>(-1, "", null))
    }
}
