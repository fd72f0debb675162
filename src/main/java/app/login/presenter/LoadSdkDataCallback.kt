/*
 * Handles the SDK data load response by storing the invoice H5 address in HttpConstant and,
 * through the SdkButtonConfig singleton, setting the gift and contact URLs and the visibility of
 * the gift, contact and privacy menu buttons. A failure is only logged.
 */
package app.login.presenter

import android.text.TextUtils
import android.util.Log
import android.view.View
import app.menu.button.SdkButtonConfig
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoadSDKDataBean

/**
 * LoadSdkDataCallback —— 加载 SDK 远端配置数据的回调处理。
 *
 * 收到成功响应后，保存发票 H5 地址，同时配置 SDK 按钮的地址与可见性。
 */
class LoadSdkDataCallback : AbsBaseRequest.CallBack<ResponseBean<LoadSDKDataBean>>() {

    override fun onRequestSuccess(data: ResponseBean<LoadSDKDataBean>?) {
        Log.e(SDKConstant.SDK_TAG, "SDKLoadData Success")
        val loadSDKDataBean = data?.data
        val buttonBean = loadSDKDataBean?.buttons
        // Nothing is changed unless both the response and its buttons object exist, so a response
        // without buttons also leaves INVOICE_H5_URL untouched.
        if (data != null && buttonBean != null) {
            HttpConstant.INVOICE_H5_URL = data.data?.invoice_h5
            // 配置 SDK 按钮地址与可见性
            val sdkButtonConfig = SdkButtonConfig.getInstance()
            sdkButtonConfig.giftUrl = buttonBean.gift_url
            sdkButtonConfig.contactUrl = buttonBean.contact_url
            // A null or empty URL hides its button with GONE rather than INVISIBLE; button views
            // that are null are skipped by the safe calls.
            val hasGift = !TextUtils.isEmpty(sdkButtonConfig.giftUrl)
            val hasContact = !TextUtils.isEmpty(sdkButtonConfig.contactUrl)
            sdkButtonConfig.menuView.giftButton?.visibility = if (hasGift) View.VISIBLE else View.GONE
            sdkButtonConfig.menuView.contactButton?.visibility = if (hasContact) View.VISIBLE else View.GONE

            // 隐私入口开关：服务器返回 privacy == 1 时显示，否则隐藏；0 或缺省均不显示
            val hasPrivacy = buttonBean.privacy != null && buttonBean.privacy == 1
            sdkButtonConfig.menuView.privacyButton?.visibility = if (hasPrivacy) View.VISIBLE else View.GONE
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.e(SDKConstant.SDK_TAG, "SDKLoadData error")
    }
}
