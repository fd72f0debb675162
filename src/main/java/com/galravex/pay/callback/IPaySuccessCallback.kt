/*
 * Game-side results: the payment outcome with pay type and order, and the order-creation outcome.
 */
package com.galravex.pay.callback

interface IPaySuccessCallback {
    fun payResultSuccess(payType: Int, order: String)

    fun payResultError(msg: String)

    fun orderResultSuccess(order: String, payType: Int)

    fun orderResultError(msg: String)
}
