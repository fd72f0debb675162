/*
 * Ties the SDK init-check call to its endpoint; sending and parsing come from AbsBaseRequest.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest

/** SDK 鉴权 */
class SDKAppraisalRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/sdk/init"
}
