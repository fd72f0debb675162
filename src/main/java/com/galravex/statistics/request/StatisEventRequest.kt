/*
 * Endpoint for statistics events; StatisManager.send supplies all of the parameters.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 统计事件上报 */
class StatisEventRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/statis/event"
}
