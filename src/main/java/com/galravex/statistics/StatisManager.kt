/*
 * Holds statistics events in a queue until start is called, then posts each one with the current
 * role fields and device details added. pending and started are guarded by the same lock, so each
 * event is either queued or sent, never both. Once started, events go straight to send.
 */
package com.galravex.statistics

import android.os.Build
import android.util.Log
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.request.StatisEventRequest
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 统计打点：事件带设备与角色字段发往 SDK 服务器。StatisConstant.init() 之前的事件先排队，之后补发。
 */
object StatisManager {
    private const val TAG = "StatisManager"

    /** 随每个事件发送的角色字段（server_id、role_id、role_name…），由游戏壳在有角色后设置 */
    val roleInfo: MutableMap<String, String> = ConcurrentHashMap()

    internal val pending = ArrayList<Pair<String, Map<String, Any>>>()

    @Volatile
    internal var started = false

    fun setOnEvent(event: String) {
        setOnEvent(event, emptyMap())
    }

    fun setOnEvent(event: String, map: Map<String, Any>) {
        synchronized(pending) {
            if (!started) {
                // The map is copied so that later changes by the caller cannot alter the queued
                // event.
                pending.add(event to HashMap(map))
                return
            }
        }
        send(event, map)
    }

    /** 由 StatisConstant.init() 调用：开始发送，并补发排队的事件 */
    internal fun start() {
        val queued = synchronized(pending) {
            started = true
            // The queue is copied and cleared under the lock, and sending happens outside it so
            // network calls do not hold up other callers.
            ArrayList(pending).also { pending.clear() }
        }
        queued.forEach { send(it.first, it.second) }
    }

    private fun send(event: String, map: Map<String, Any>) {
        // Role fields are read at send time, so queued events carry whatever roleInfo holds when
        // start drains them. The fixed keys set below overwrite any role key with the same name.
        // For example, an event with an empty map gets params = "{}".
        val params = LinkedHashMap<String, Any>(roleInfo)
        params["event"] = event
        params["params"] = JSONObject(map).toString()
        params["model"] = Build.MODEL ?: ""
        params["os_version"] = Build.VERSION.RELEASE ?: ""
        params["sdk_version"] = SDKConstant.VERSION_NAME
        val request = StatisEventRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.w(TAG, "event $event not sent: ${data?.code},${data?.msg}")
            }
        })
        request.sendPostRequest(params)
    }
}
