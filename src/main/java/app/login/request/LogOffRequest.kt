/*
 * Log-off path; signing and sending are handled by HttpRequestHelper.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 手机号+验证码注销账户 */
class LogOffRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/login/logoff"
}
