// Stand-in SDK server: the core area's paths (privacy URLs, box login token).
package sdkserver

import java.util.concurrent.ConcurrentHashMap

object CoreRoutes {
    /** What "/api/sdk/privacy" answers (protocol, share_list, register_agree, children_privacy, privacy_agree). */
    val privacy = ConcurrentHashMap<String, String>()

    /** Box certificates given out: device_id to certificate. */
    val certificates = ConcurrentHashMap<String, String>()

    fun install() {
        val base = SdkServer.start()
        privacy.clear()
        certificates.clear()
        listOf("protocol", "share_list", "register_agree", "children_privacy", "privacy_agree")
            .forEach { privacy[it] = "$base/h5/$it.html" }
        SdkServer.route("/api/sdk/privacy") { SdkServer.ok(HashMap(privacy)) }
        SdkServer.route("/api/login/box_token") { call ->
            val device = call.params["device_id"].orEmpty()
            if (device.isEmpty()) return@route SdkServer.fail(400, "device_id missing")
            val time = System.currentTimeMillis() / 1000
            val text = "${call.params["account"].orEmpty()}|$device|$time"
            val certificate = SdkServer.md5(text)
            certificates[device] = certificate
            SdkServer.ok(mapOf("certificate" to certificate, "certificateTime" to time))
        }
    }
}
