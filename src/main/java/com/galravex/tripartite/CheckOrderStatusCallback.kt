/*
 * Handles the reply to an order status query for one order, product and price. On a success status
 * it deletes the stored order, sets the shared payment channel label from pay_way and, if asked,
 * reports the payment through TripartiteSdkManager. A fail status or a failed request is only
 * logged.
 */
package com.galravex.tripartite

import android.util.Log
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.tripartite.bean.PayResponseBean

class CheckOrderStatusCallback(
    val order: String,
    val product_id: String,
    val price: String
) : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
    //订单查询接口请求失败
    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.d("GMPAY", "Order interface query failed")
    }

    override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) {

        // A null response or null data matches neither branch, and any status other than success
        // or fail is ignored without logging.
        if (data?.data?.status == "success") {
            //删除成功支付之后的订单
            PayOrderSql.delete(order)
            // Codes not listed here leave payment_channel at its previous value.
            when (data?.data?.pay_way) {
                "22", "5", "1" -> {
                    TripartiteSdkManager.payment_channel = "支付宝"
                }
                "24", "6", "2" -> {
                    TripartiteSdkManager.payment_channel = "微信"
                }
                "12" -> {
                    TripartiteSdkManager.payment_channel = "花呗"
                }
            }
            // The amount reported is price as an integer, or 0 when is_postback_money is false.
            if (data.data.is_postback) {
                //上报SDK,下单成功
                TripartiteSdkManager.onPaySubmit(
                    data.data.contentType.toString(),
                    data.data.contentName.toString(),
                    product_id,
                    order,
                    TripartiteSdkManager.payment_channel,
                    if (data.data.is_postback_money) price.toInt() else 0
                )
            }
            Log.d("GMPAY", "Order query and payment succeeded")

        } else if (data?.data?.status == "fail") {
            Log.d("GMPAY", "Order query payment failed")
        }

    }


}
