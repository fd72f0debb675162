/*
 * Requests a box login token and, once it arrives, builds a JSON record from its certificate
 * fields, the given account and the current time, encrypts it with the key from BoxTokenUtils and
 * writes it locally through GMSDCardUtils. saveBoxToken only sends the request, and all storing
 * happens later inside the success callback. A failed request is only logged, and any exception
 * while building, encrypting or saving is caught and logged.
 */
package app.login.presenter

import android.text.TextUtils
import android.util.Log
import app.login.request.BoxTokenRequest
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.BoxTokenUtils
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.bean.BoxTokenBean
import org.json.JSONObject

/**
 * BoxTokenSaver —— 盒子登录 token 的获取与本地保存。
 *
 * 请求盒子 token（含证书、证书时间），与账号信息组成 JSON，
 * 用 [BoxTokenUtils.getBoxTokenKey] 的密钥加密后通过 [GMSDCardUtils] 保存到本地。
 */
class BoxTokenSaver {

    /** 获取并保存盒子 token */
    fun saveBoxToken(accountStr: String) {
        // A new request is made for each call, and its callback must be set before sendPostRequest
        // at the end of the method.
        val request = BoxTokenRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<BoxTokenBean>>() {
            override fun onRequestSuccess(data: ResponseBean<BoxTokenBean>?) {
                Log.e(SDKConstant.SDK_TAG, "获取盒子登录token success")
                val boxTokenBean = data?.data
                if (boxTokenBean != null) {
                    try {
                        val key = BoxTokenUtils.getBoxTokenKey()
                        // The key is used only when it is non-empty and at least 8 characters
                        // long; a shorter key skips saving without any log.
                        if (!TextUtils.isEmpty(key) && key.length >= 8) {
                            val jsonObj = JSONObject()
                            jsonObj.put("certificate", boxTokenBean.certificate)
                            jsonObj.put("certificateTime", boxTokenBean.certificateTime)
                            // headImg and nickName are always written as empty strings, and time
                            // is the save time in milliseconds.
                            jsonObj.put("headImg", "")
                            jsonObj.put("nickName", "")
                            jsonObj.put("account", accountStr)
                            jsonObj.put("time", System.currentTimeMillis())
                            val loginInfo = jsonObj.toString()
                            val boxTokenStr = EncryptUtils.encrypt(key, loginInfo)
                            // An empty encrypted result is not written.
                            if (!TextUtils.isEmpty(boxTokenStr)) {
                                GMSDCardUtils.saveLoginInfoToLocal(boxTokenStr)
                            }
                        }
                    } catch (e: Exception) {
                        Log.d(SDKConstant.SDK_TAG, "saveBoxToken exception")
                        e.printStackTrace()
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.e(SDKConstant.SDK_TAG, "获取盒子登录token error")
            }
        })
        request.sendPostRequest()
    }
}
