/*
 * SMS code path; the common signed parameters are added by HttpRequestHelper.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 发送登录短信验证码 */
class SendSmsCodeRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/login/sms_code"
}
