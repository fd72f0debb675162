/*
 * Ties security-question binding to its endpoint; everything else is inherited.
 */
package sdk.login.core.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 绑定密保问题 */
class BindQuestionRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/account/bind_question"
}
