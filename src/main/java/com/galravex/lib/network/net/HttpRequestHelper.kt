/*
 * send joins the request's base URL and path, signs the parameters on the calling thread, then
 * runs the HTTP call on a shared pool. Parsing failures and thrown exceptions both end as a
 * ResponseBean with code -1, and deliver is posted whether the call worked or not.
 */
package com.galravex.lib.network.net

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.MD5Util
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sends AbsBaseRequest calls on a background thread and hands the parsed answer back on the
 * main looper.
 */
object HttpRequestHelper {
    /**
     * AbsBaseRequest.deliver routes this code to onRequestSuccess and all others to
     * onRequestDefeat.
     */
    const val SUCCESS_CODE = 200
    const val NETWORK_ERROR_CODE = -1
    private var executor: ExecutorService? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    @Synchronized
    fun init() {
        if (executor == null) {
            // Created once; daemon threads do not keep the process alive, and the cached pool adds
            // a thread per concurrent request when none is idle.
            executor = Executors.newCachedThreadPool { r -> Thread(r, "sdk-http").apply { isDaemon = true } }
        }
    }

    /** The common parameters and their sign: md5 of the sorted "k=v" pairs joined by "&" plus the sign key. */
    fun signedParams(params: Map<String, *>): Map<String, String> {
        // Sorted by key, so the signed string has a fixed order: for params username and password
        // it reads app_id, channel, device_id, game_id, password, promote_id, promote_info,
        // promote_ks, time, username, then &key=.
        val all = sortedMapOf<String, String>()
        all["app_id"] = SDKConstant.SDK_APP_ID.ifEmpty { HttpConstant.SDK_APPID ?: "" }
        all["channel"] = SDKConstant.SDK_CHANNEL.ifEmpty { HttpConstant.SDK_CHANNEL_ID ?: "" }
        all["game_id"] = HttpConstant.SDK_GAME_ID ?: ""
        all["device_id"] = DeviceInfoConstant.ID?.toString() ?: ""
        all["time"] = (System.currentTimeMillis() / 1000).toString()
        all["promote_id"] = HttpConstant.SDK_PROMOTE_ID ?: ""
        all["promote_info"] = HttpConstant.SDK_PROMOTE_INFO ?: ""
        all["promote_ks"] = HttpConstant.SDK_PROMOTE_KS ?: ""
        // Caller params override common ones with the same key, and null values become empty
        // strings.
        params.forEach { (k, v) -> all[k] = v?.toString() ?: "" }
        // A caller-supplied sign is dropped so it is neither signed nor sent twice; values are
        // signed raw and URL-encoded only on the wire.
        all.remove("sign")
        val key = SDKConstant.SDK_APP_KEY.ifEmpty { HttpConstant.SDK_SHA1Key ?: "" }
        all["sign"] = MD5Util.md5(all.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + key)
        return all
    }

    @JvmStatic
    fun send(request: AbsBaseRequest, method: String, params: Map<String, *>) {
        init()
        val url = request.setBaseUrl() + request.setUrl()
        val signed = signedParams(params)
        executor!!.execute {
            val bean = try {
                parse(request(url, method, signed), request.dataClass())
            } catch (e: Exception) {
                Log.e(SDKConstant.SDK_TAG, "request $url failed: $e")
                ResponseBean<Any?>(NETWORK_ERROR_CODE, e.message ?: e.toString(), null)
            }
            mainHandler.post { request.deliver(bean) }
        }
    }

    private fun request(url: String, method: String, params: Map<String, String>): String {
        val form = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        // GET carries the form as a query string; the signed map always holds the common keys, so
        // the query is never empty.
        val conn = URL(if (method == "GET") "$url?$form" else url).openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 10000
        if (SDKConstant.USER_AGENT.isNotEmpty()) conn.setRequestProperty("User-Agent", SDKConstant.USER_AGENT)
        // Any method other than GET goes out as POST; JSON sends the signed string map as a JSON
        // object, the rest send it as the form.
        if (method != "GET") {
            conn.requestMethod = "POST"
            conn.doOutput = true
            val body = if (method == "JSON") JSONObject(params as Map<*, *>).toString() else form
            conn.setRequestProperty(
                "Content-Type",
                if (method == "JSON") "application/json; charset=utf-8" else "application/x-www-form-urlencoded"
            )
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        try {
            // HttpURLConnection throws here for 4xx and 5xx statuses, so such answers become code
            // -1 beans without their body being parsed.
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    private fun parse(text: String, dataClass: Class<*>?): ResponseBean<*> {
        val json = JSONObject(text)
        val raw = json.opt("data")?.takeIf { it != JSONObject.NULL }
        // Only an object with a known bean class is converted; arrays and plain values stay as
        // org.json values, and missing data or JSON null give null.
        val data = if (raw is JSONObject && dataClass != null) JsonUtils.fromJson(raw, dataClass) else raw
        // A missing code gives -1 and a missing msg gives an empty string.
        return ResponseBean(json.optInt("code", NETWORK_ERROR_CODE), json.optString("msg"), data)
    }
}
