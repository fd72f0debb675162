/*
 * Ties the phone-code password change to its endpoint; everything else is inherited.
 */
package sdk.common.core.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 通过手机验证码修改密码 */
class ChangePwdRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/account/change_pwd_phone"
}
