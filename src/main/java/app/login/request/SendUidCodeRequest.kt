/*
 * Account code path on the default base URL, sent like the other requests.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 发送账号验证码 */
class SendUidCodeRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/login/uid_code"
}
