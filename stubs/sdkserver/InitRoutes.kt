// Stand-in SDK server: the init area's paths (SDK authentication, statistics events).
package sdkserver

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

object InitRoutes {
    /** The sample game of src/main/assets/sdk_info.txt (app_id, sign_key). */
    const val SAMPLE_APP_ID = "10001"
    const val SAMPLE_SIGN_KEY = "sample-sign-key-10001"

    /** What "/api/sdk/init" grants per app_id; an app not listed gets [defaultGrants]. */
    val grants = ConcurrentHashMap<String, MutableMap<String, Any>>()

    /** Seconds the server clock is ahead of the device; a request time over 600 s off gets 20046. */
    @Volatile var clockSkew = 0L

    /** When set, a correct authentication answers success with no data. */
    @Volatile var withoutData = false

    fun defaultGrants(appId: String): MutableMap<String, Any> = linkedMapOf(
        "statistical" to 1, "login" to 1, "pay" to 1, "tripartite" to 1, "tracker" to 1,
        "netSampleRate" to 1.0, "crash" to 1, "vip_level" to 0,
        "stsToken" to mapOf(
            "accessKeyId" to "sts-id-$appId", "accessKeySecret" to "sts-secret-$appId",
            "securityToken" to "sts-token-$appId", "logstore" to "sdk-event", "project" to "sdk-stat",
            "endpoint" to "localhost", "expiration" to "2099-12-31 00:00:00"
        )
    )

    fun install() {
        grants.clear()
        clockSkew = 0
        withoutData = false
        SdkServer.apps[SAMPLE_APP_ID] = SAMPLE_SIGN_KEY
        SdkServer.route("/api/sdk/init") { call ->
            val appId = call.params["app_id"].orEmpty()
            val time = call.params["time"]?.toLongOrNull() ?: 0
            when {
                !SdkServer.apps.containsKey(appId) -> SdkServer.fail(40001, "app_id不存在: $appId")
                !SdkServer.signOk(call.params) -> SdkServer.fail(40002, "签名错误")
                abs(System.currentTimeMillis() / 1000 + clockSkew - time) > 600 -> SdkServer.fail(20046, "请求时间过期")
                withoutData -> SdkServer.ok(null)
                else -> SdkServer.ok(grants[appId] ?: defaultGrants(appId))
            }
        }
        SdkServer.route("/api/statis/event") { call ->
            if (call.params["event"].isNullOrEmpty()) SdkServer.fail(400, "event missing") else SdkServer.ok()
        }
    }
}
