/*
 * The statistics event carries the message as a single msg entry, and logList gets it as one
 * "name: msg" line.
 */
package com.galravex.login

import com.galravex.statistics.StatisManager

/** 登录模块的打点：发给统计，并记入 SDKLoginManager.logList */
object DataReportingManage {
    @JvmStatic
    fun sendEvent(name: String, msg: String) {
        SDKLoginManager.logList.add("$name: $msg")
        StatisManager.setOnEvent(name, mapOf("msg" to msg))
    }
}
