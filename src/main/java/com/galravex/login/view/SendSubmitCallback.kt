/*
 * Receives the outcome of the password change request and does nothing for either success or
 * failure.
 */
package com.galravex.login.view

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean

class SendSubmitCallback :
    AbsBaseRequest.CallBack<ResponseBean<*>?>() {
    override fun onRequestSuccess(data: ResponseBean<*>?) {

    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {

    }
}
