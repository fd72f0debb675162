// Stand-in SDK server: the security area's paths (anti-cheat config, init data, reports).
package sdkserver

object SecurityRoutes {
    /** What "/api/security/config" answers; a null id is made from the request's app_id. */
    @Volatile var ydSwitch = 0
    @Volatile var productId: String? = null
    @Volatile var htpBusinessId: String? = null
    @Volatile var pCheatBusinessId: String? = null

    /** Whether the enter-game report and the scene check are accepted. */
    @Volatile var reportOk = true

    fun install() {
        ydSwitch = 0
        productId = null
        htpBusinessId = null
        pCheatBusinessId = null
        reportOk = true
        SdkServer.route("/api/security/config") { call ->
            val app = call.params["app_id"].orEmpty()
            SdkServer.ok(
                mapOf(
                    "ydSwitch" to ydSwitch,
                    "productId" to (productId ?: "yd_$app"),
                    "htpBusinessId" to (htpBusinessId ?: "htp_$app"),
                    "pCheatBusinessId" to (pCheatBusinessId ?: "pc_$app"),
                )
            )
        }
        SdkServer.route("/api/security/init") { call ->
            val sdkData = call.params["sdkData"].orEmpty()
            if (sdkData.isEmpty()) SdkServer.fail(400, "sdkData missing")
            else SdkServer.ok(mapOf("configData" to "config:$sdkData"))
        }
        listOf("/api/security/report", "/api/security/scene").forEach { path ->
            SdkServer.route(path) { call ->
                when {
                    call.params["roleId"].isNullOrEmpty() -> SdkServer.fail(400, "roleId missing")
                    reportOk -> SdkServer.ok(mapOf("roleToken" to call.params["roleToken"].orEmpty()))
                    else -> SdkServer.fail(403, "report refused")
                }
            }
        }
    }
}
