/*
 * SDKLoginManager invokes these on login success, login failure, logout and finished
 * identification.
 */
package com.galravex.login.listener

import com.galravex.login.bean.LoginBean

/** 登录结果回调，由游戏壳设置到 SDKLoginManager.loginListener */
interface SDKLoginListener {
    fun onLoginSuccess(bean: LoginBean)
    fun onLoginFail(msg: String)
    fun onLogout()
    fun onIdentification(ageStatus: Int)
}
