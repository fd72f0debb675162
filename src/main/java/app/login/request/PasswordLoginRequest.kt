/*
 * Posts to the password login path; data parses as LoginBean whatever callback type is set.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.login.bean.LoginBean

/** 账号密码登录（未知账号即注册） */
class PasswordLoginRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/login/password"

    override fun dataClass(): Class<*> = LoginBean::class.java
}
