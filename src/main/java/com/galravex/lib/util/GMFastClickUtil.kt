/*
 * Throttles scene-data posts. isYDFastPostData is true for 60 s after the time last passed to
 * setLastYDPostDataTime, and false before any time is set.
 */
package com.galravex.lib.util

/** 易盾场景数据上报的限频 */
object GMFastClickUtil {
    private const val YD_POST_DATA_INTERVAL = 60 * 1000L

    @Volatile
    private var lastYDPostDataTime = 0L

    fun isYDFastPostData(): Boolean =
        System.currentTimeMillis() - lastYDPostDataTime < YD_POST_DATA_INTERVAL

    fun setLastYDPostDataTime(time: Long) {
        lastYDPostDataTime = time
    }
}
