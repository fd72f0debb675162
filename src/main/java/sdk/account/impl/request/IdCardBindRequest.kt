/*
 * Points real-name binding at its endpoint and has the response data parsed as a LoginBean.
 */
package sdk.account.impl.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.login.bean.LoginBean

/** 实名认证（姓名 + 身份证号） */
class IdCardBindRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/account/idcard_bind"

    override fun dataClass(): Class<*> = LoginBean::class.java
}
