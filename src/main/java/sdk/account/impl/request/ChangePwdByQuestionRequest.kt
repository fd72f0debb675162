/*
 * Ties the security-question password change to its endpoint; everything else is inherited.
 */
package sdk.account.impl.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 通过密保问题修改密码 */
class ChangePwdByQuestionRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/account/change_pwd_question"
}
