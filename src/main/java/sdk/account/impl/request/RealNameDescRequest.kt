/*
 * Points the real-name description fetch at its endpoint and has the data parsed as a
 * RealNameDescBean.
 */
package sdk.account.impl.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.login.bean.RealNameDescBean

/** 实名认证页的说明文字 */
class RealNameDescRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/account/realname_desc"

    override fun dataClass(): Class<*> = RealNameDescBean::class.java
}
