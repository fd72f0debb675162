/*
 * Targets the order path on HttpConstant.baseURL_pay instead of the default base URL.
 */
package com.galravex.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** 下单 */
class PlaceOrderRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.baseURL_pay

    override fun setUrl(): String = "/api/pay/order"
}
