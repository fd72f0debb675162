/*
 * Fetches privacy and agreement texts from the server and caches them in HttpConstant fields.
 * getPrivacyInfo builds a PrivacyRequest, attaches a callback and posts it. On success, each of
 * five fields is copied only when the server sent a non-empty value, so a missing or empty value
 * keeps whatever HttpConstant already held. On failure nothing changes except a log line.
 */
package com.galravex.lib.util

import android.util.Log

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.privacy.PrivacyBean
import com.galravex.lib.privacy.PrivacyRequest

object GMPrivacyUtils {
    /**
     *  获取各种的隐私协议
     */
    fun getPrivacyInfo() {
        Log.v(SDKConstant.SDK_TAG, "隐私协议请求--------")
        val request = PrivacyRequest()
        request.setCallBack(object :
            AbsBaseRequest.CallBack<ResponseBean<PrivacyBean>>() {
            override fun onRequestSuccess(data: ResponseBean<PrivacyBean>?) {
                Log.v(SDKConstant.SDK_TAG, "隐私协议请求成功")
                val protocol = data?.data?.protocol
                // A null response or null body makes protocol null through the safe calls, and
                // isNullOrEmpty treats that like an empty string, so no assignment happens.
                if (!protocol.isNullOrEmpty()) {
                    HttpConstant.protocol = protocol
                }
                val share_list = data?.data?.share_list
                if (!share_list.isNullOrEmpty()) {
                    HttpConstant.SDK_SHARE_LIST = share_list
                }
                val register_agree = data?.data?.register_agree
                if (!register_agree.isNullOrEmpty()) {
                    HttpConstant.SDK_RESIGN_PRIVACY = register_agree
                }
                val children_privacy = data?.data?.children_privacy
                if (!children_privacy.isNullOrEmpty()) {
                    HttpConstant.SDK_CHILDREN_PRIVACY = children_privacy
                }
                val privacy_agree = data?.data?.privacy_agree
                if (!privacy_agree.isNullOrEmpty()) {
                    HttpConstant.SDK_USER_PRIVACY = privacy_agree
                }
            }

            // Failure leaves every cached HttpConstant value untouched, including those set by an
            // earlier successful call.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.v(SDKConstant.SDK_TAG, "隐私协议请求失败")
            }
        })
        request.sendPostRequest()
    }
}
