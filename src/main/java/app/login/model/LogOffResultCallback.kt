/*
 * Forwards a request's outcome to the callback the PasswordLoginModel holds when the answer
 * arrives; with no callback set, nothing happens, and a success with a null response is dropped.
 */
package app.login.model

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

/** LogOffRequest 的回调：结果交给 [PasswordLoginModel] 的回调 */
open class LogOffResultCallback(private val model: PasswordLoginModel) :
    AbsBaseRequest.CallBack<ResponseBean<LoginBean?>>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean?>?) {
        data?.let { model.callback?.onSuccess(it) }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        // A null failure becomes code -1 with an empty message, so onFailure never receives null.
        model.callback?.onFailure(data ?: ResponseBean<Any?>(-1, "", null))
    }
}
