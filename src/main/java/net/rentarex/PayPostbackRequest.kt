/*
 * Defines a request whose base URL is the pay host and whose path is the fixed postback endpoint.
 */
package net.rentarex

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class PayPostbackRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return HttpConstant.baseURL_pay
    }

    override fun setUrl(): String {
        return "/api/pay/postback"
    }
}
