/*
 * Small entry points into StatisManager: init releases the queued events, and the two reporters
 * queue fixed event names. oaidError sends nothing while the error text is empty.
 */
package com.galravex.statistics.constant

import com.galravex.lib.constant.SDKConstant
import com.galravex.statistics.StatisManager

object StatisConstant {
    /** 鉴权成功后调用：统计开始发送 */
    fun init() {
        StatisManager.start()
    }

    fun onDeviceStart() {
        StatisManager.setOnEvent("device_start")
    }

    /** OAID 取值出错时上报原因 */
    fun oaidError() {
        val error = SDKConstant.OAID_ERROR
        if (error.isNotEmpty()) StatisManager.setOnEvent("oaid_error", mapOf("error" to error))
    }
}
