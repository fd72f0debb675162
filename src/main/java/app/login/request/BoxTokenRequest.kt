/*
 * Request for the box token path, appended to HttpConstant.baseURL by default.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

class BoxTokenRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/login/box_token"
}
