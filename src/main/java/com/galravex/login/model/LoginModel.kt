/*
 * The class holds no state besides the callback. loginVerify carries a verification message,
 * separate from the success and generic-failure paths.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

/** 手机号登录的结果出口：LoginResultCallback 把请求结果交给 [callback] */
class LoginModel {
    var callback: LoginCallback? = null

    interface LoginCallback {
        fun loginSuccess(data: ResponseBean<LoginBean?>)
        fun loginVerify(msg: String)
        fun loginFailed(data: ResponseBean<*>)
    }
}
