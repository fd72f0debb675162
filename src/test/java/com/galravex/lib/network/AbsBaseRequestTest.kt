/*
 * Sends POST requests through an AbsBaseRequest subclass to an echo route on the test server and
 * checks how answers reach the callback: a success body parsed into PayResponseBean, a server
 * error code with its message, and code -1 when the host cannot be reached. send clears both
 * result fields before each call and waits until either one is set.
 */
package com.galravex.lib.network

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.pay.bean.PayResponseBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import sdkserver.SdkServer
import testsupport.ServerTest

class AbsBaseRequestTest : ServerTest() {
    class EchoRequest : AbsBaseRequest() {
        override fun setUrl() = "/test/echo"
    }

    /**
     * Set only by onRequestSuccess, while defeat is set only by onRequestDefeat, so the one that
     * is non-null tells which path the request took.
     */
    private var success: ResponseBean<PayResponseBean>? = null
    private var defeat: ResponseBean<*>? = null

    private fun send(params: Map<String, Any>) {
        success = null
        defeat = null
        EchoRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
                override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) { success = data }
                override fun onRequestDefeat(data: ResponseBean<*>?) { defeat = data }
            })
        }.sendPostRequest(params)
        waitUntil { success != null || defeat != null }
    }

    @Test
    fun roundTripSuccessErrorAndUnreachable() {
        SDKConstant.SDK_APP_ID = "app1"
        SDKConstant.SDK_APP_KEY = "key1"
        // The server is given app1's key so it can check the request signature, which signOk
        // asserts on the last call's parameters.
        SdkServer.apps["app1"] = "key1"
        // A request with a fail parameter gets error 4001 with that value in the message; any
        // other request gets a body built from its order parameter.
        SdkServer.route("/test/echo") { call ->
            if (call.params["fail"] != null) SdkServer.fail(4001, "refused " + call.params["fail"])
            else SdkServer.ok(mapOf("mweb_url" to "pay://" + call.params["order"], "order_no" to call.params["order"]))
        }
        send(mapOf("order" to "o1"))
        assertEquals(200, success!!.code)
        assertEquals("pay://o1", success!!.data.mWeb_url)
        assertEquals("o1", success!!.data.order_no)
        assertTrue(SdkServer.signOk(SdkServer.calls.last().params))

        send(mapOf("fail" to "x"))
        assertEquals(4001, defeat!!.code)
        assertEquals("refused x", defeat!!.msg)

        // Nothing listens on port 1 of localhost, so the request fails without an answer and the
        // defeat callback carries code -1.
        HttpConstant.baseURL = "http://127.0.0.1:1"
        send(emptyMap())
        assertEquals(-1, defeat!!.code)
    }
}
