/*
 * Lets a game start a payment only after the module type is set to 1, checks the PayBean's
 * required fields, and opens PayActivity with the bean. The singleton keeps the callback from the
 * latest getPayGame call that passed the type check. The four relay methods forward payment and
 * order results to it, and do nothing while no callback is stored.
 */
package com.galravex.pay

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.callback.IPaySuccessCallback

object GMPayManager {

    /**
     * Only the latest caller's callback is held, so a second getPayGame call sends all later
     * results to the newer caller.
     */
    private var mPlaceOrderCallback: IPaySuccessCallback? = null

    //支付模块类型
    private var mType = 0

    /**
     * Only a type of 1 enables payment; any other value, including the default 0, makes getPayGame
     * show the no-permission toast and return.
     */
    fun onPayInit(type: Int) {
        mType = type
        Log.i(SDKConstant.SDK_TAG, "支付模块初始化成功")
    }

    @JvmStatic
    fun getPayGame(
        context: Context,
        payBean: PayBean,
        callback: IPaySuccessCallback
    ) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "支付模块没有权限,请联系运营获取权限")
            GMToastUtils.show(
                context.getString(ProxyUtils.getString(context, "xqhy_pay_no_payment_permission"))
            )
            return
        }
        // The callback is stored before field validation, so even a rejected bean replaces the
        // previous callback.
        this.mPlaceOrderCallback = callback
        // Only these five fields are required; if any is empty the callback gets a pay error.
        if (payBean.run {
                price.isNotEmpty()
                        && role_id.isNotEmpty()
                        && role_name.isNotEmpty()
                        && server_id.isNotEmpty()
                        && server_name.isNotEmpty()
            }) {
            // The bean goes to PayActivity as a Serializable extra under the key "payBean".
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("payBean", payBean)
            context.startActivity(intent)
        } else {
            Log.e("GMPayManager", "支付参数可能为空")
            callback.payResultError("支付参数可能为空")
        }
    }

    fun paySuccessCallback(payType: Int, order: String) {
        mPlaceOrderCallback?.payResultSuccess(payType, order)
    }

    fun payErrorCallback(error: String) {
        mPlaceOrderCallback?.payResultError(error)
    }

    fun payOrderSuccessCallback(order: String, payType: Int) {
        mPlaceOrderCallback?.orderResultSuccess(order, payType)
    }

    fun payOrderErrorCallback(error: String) {
        mPlaceOrderCallback?.orderResultError(error)
    }
}
