/*
 * Phone-code login path, signed and sent through HttpRequestHelper like every AbsBaseRequest.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 手机号+验证码登录 */
class LoginRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/login/phone"
}
