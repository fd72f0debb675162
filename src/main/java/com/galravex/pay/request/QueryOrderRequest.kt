/*
 * Targets the query path on HttpConstant.baseURL_pay, the same base that order placement uses.
 */
package com.galravex.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/** 查询订单支付状态 */
class QueryOrderRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String = HttpConstant.baseURL_pay

    override fun setUrl(): String = "/api/pay/query"
}
