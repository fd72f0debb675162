/*
 * placeOrder and onOrderPlaced report order creation through the order callbacks. Later, onRestart
 * reports the final result through paySuccessCallback or payErrorCallback. The order field links
 * these two stages, and querying limits them to one status query. Cancel and back also go through
 * payErrorCallback. Statistics are told of both the submitted order and the payment, with the
 * price truncated to whole units.
 */
package com.galravex.pay

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.OrderStateBean
import com.galravex.pay.bean.PayBean
import com.galravex.pay.bean.PayResponseBean
import com.galravex.pay.request.PlaceOrderRequest
import com.galravex.pay.request.QueryOrderRequest
import com.galravex.tripartite.TripartiteSdkManager

/**
 * 支付页: 显示订单, 向服务器下单, 打开支付链接; 用户返回后查询订单是否已支付, 回调后关闭。
 */
class PayActivity : BaseActivity() {
    private lateinit var payBean: PayBean
    private lateinit var btnPay: Button

    // 下单成功后的订单号; 用户从支付页返回时据此查询
    private var order: String? = null
    /**
     * Set on the first restart that has an order, so a further restart cannot send a second query.
     * It is never reset, because each answer finishes the page.
     */
    private var querying = false

    // 支付方式在支付页上选择, 下单时尚未确定
    private var payType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bean = intent.getSerializableExtra("payBean") as? PayBean
        // Without a PayBean extra, the page closes before inflating any view and without notifying
        // the game.
        if (bean == null) {
            finish()
            return
        }
        payBean = bean
        setContentView(ProxyUtils.getLayout(this, "activity_pay"))
        findViewById<TextView>(ProxyUtils.getControl(this, "tv_pay_name")).text = bean.props_name
        findViewById<TextView>(ProxyUtils.getControl(this, "tv_pay_price")).text =
            getString(ProxyUtils.getString(this, "xqhy_pay_price"), bean.price)
        btnPay = findViewById(ProxyUtils.getControl(this, "btn_pay"))
        btnPay.setOnClickListener { placeOrder() }
        findViewById<Button>(ProxyUtils.getControl(this, "btn_pay_cancel")).setOnClickListener { cancel() }
    }

    // 返回键与取消按钮相同: 告诉游戏已取消
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = cancel()

    private fun cancel() {
        GMPayManager.payErrorCallback(getString(ProxyUtils.getString(this, "xqhy_pay_cancel")))
        finish()
    }

    private fun placeOrder() {
        // Disabled so that repeated taps cannot place a second order; nothing here enables it
        // again.
        btnPay.isEnabled = false
        // filterValues drops empty fields, so the request carries only values that PayBean
        // actually holds.
        val params = payBean.run {
            mapOf(
                "game_id" to game_id, "role_id" to role_id, "server_id" to server_id,
                "role_name" to role_name, "server_name" to server_name, "trade_no" to trade_no,
                "price" to price, "props_name" to props_name, "payplatform2cp" to payplatform2cp,
                "userId" to userId, "main_server_id" to main_server_id, "prodid" to prodid,
                "role_level" to role_level, "job_id" to job_id, "job_name" to job_name
            ).filterValues { it.isNotEmpty() }
        }
        val request = PlaceOrderRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
            override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) {
                val result = data?.data
                // Missing data still reaches onOrderPlaced, as an empty order number and an empty
                // URL.
                onOrderPlaced(result?.order_no.orEmpty(), result?.mWeb_url.orEmpty())
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                val msg = data?.msg.orEmpty()
                Log.e("GMPAY", "place order failed: $msg")
                GMToastUtils.show(msg)
                // A failed order goes to the order-error callback, not the payment one, and the
                // page closes.
                GMPayManager.payOrderErrorCallback(msg)
                finish()
            }
        })
        request.sendPostRequest(params)
    }

    private fun onOrderPlaced(orderNo: String, url: String) {
        order = orderNo
        // The local record, with the order number, price and product id, is written before the
        // payment page opens.
        PayOrderSql.insert(orderNo, payBean.price, payBean.prodid)
        GMPayManager.payOrderSuccessCallback(orderNo, payType)
        TripartiteSdkManager.onOrderSubmit(payBean.props_name, payBean.props_name, orderNo, priceInt())
        // Opening the URL sends PayActivity to the background. Coming back runs onRestart, which
        // starts the status query.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // 从支付页返回
    override fun onRestart() {
        super.onRestart()
        // Returning from anywhere before an order exists also lands here, and no query is sent.
        val orderNo = order ?: return
        if (querying) return
        querying = true
        val request = QueryOrderRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<OrderStateBean>>() {
            override fun onRequestSuccess(data: ResponseBean<OrderStateBean>?) {
                val state = data?.data
                // Only the exact status "paid" counts. Any other status, or missing data, is
                // reported as unpaid.
                if (state?.status == "paid") {
                    // The pay method is taken from the server's answer and stored before the
                    // callbacks use it.
                    payType = state.pay_way
                    GMPayManager.paySuccessCallback(payType, orderNo)
                    TripartiteSdkManager.onPay(
                        payBean.props_name, payBean.props_name, payBean.prodid, orderNo,
                        payType.toString(), priceInt()
                    )
                } else {
                    GMPayManager.payErrorCallback(getString(ProxyUtils.getString(this@PayActivity, "xqhy_pay_unpaid")))
                }
                finish()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMPayManager.payErrorCallback(data?.msg.orEmpty())
                finish()
            }
        })
        request.sendPostRequest(mapOf("order_no" to orderNo))
    }

    /**
     * Truncates the decimal price: 6.99 gives 6, and an unparsable price gives 0.
     */
    private fun priceInt(): Int = payBean.price.toDoubleOrNull()?.toInt() ?: 0
}
