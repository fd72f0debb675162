/*
 * Path for phone binding, appended to the base URL from AbsBaseRequest.setBaseUrl.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 绑定手机号 */
class BindPhoneRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/login/bind_phone"
}
