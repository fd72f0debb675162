/*
 * appActivity must be assigned before onCreate and before any resume, login or pay call, because
 * activity() dereferences it with !!. Startup runs as a chain of callbacks: privacy consent, then
 * the permission request, then SDK init, with each step started only from the previous step's
 * callback. initResult records the outcome and reports onInitSDK. Role calls copy server and role
 * fields into StatisManager.roleInfo so that later statistics events carry them, and logout clears
 * those fields.
 */
package com.ralvinix.cq

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.BoxTokenUtils
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.listener.SDKLoginListener
import com.galravex.pay.GMPayManager
import com.galravex.pay.bean.PayBean
import com.galravex.pay.callback.IPaySuccessCallback
import com.galravex.security.SDKSecurityManager
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.StatisManager
import com.galravex.statistics.listener.IInitCallback
import com.galravex.tripartite.TripartiteSdkManager
import org.json.JSONObject

/**
 * 游戏壳与SDK的桥：MainActivity把生命周期和GN_调用转给这里，结果经NativeHelper回给Unity。
 * Unity消息：方法名/JSON，code 0 为成功。
 */
object SDKUtil {
    private const val TAG = "SDKUtil"

    /**
     * CQUtil reads this same field for its jumps and device queries.
     */
    @JvmField
    var appActivity: Activity? = null

    /**
     * This is reset to false on each onCreate and set only by initResult, so it reflects the
     * latest init attempt.
     */
    private var initSucceed = false

    private fun activity(): Activity = appActivity!!

    /**
     * Each pair becomes one JSON field. Because JSONObject.put with a null value removes the key,
     * a null bean.phone is simply absent from the onLogin payload.
     */
    private fun toUnity(method: String, vararg pairs: Pair<String, Any?>) {
        val json = JSONObject()
        pairs.forEach { json.put(it.first, it.second) }
        NativeHelper.sendNGMethod(method, json)
    }

    private fun JSONObject.toMap(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        // Every value is flattened to its string form, so numbers become strings and nested
        // objects become JSON text. For example, {"level":5} gives level = "5".
        keys().forEach { map[it] = get(it).toString() }
        return map
    }

    @JvmStatic
    fun getIsInitSdkSucceed(): Boolean = initSucceed

    // ---------------- 生命周期 ----------------
    @JvmStatic
    fun onCreate(bundle: Bundle?) {
        val act = activity()
        // Cleared first so that a recreated activity reports not-initialized until the new chain
        // answers.
        initSucceed = false
        SDKLoginManager.loginListener = loginListener
        SDKConfigure.mInstance.preInit(act.applicationContext)
        SDKConfigure.mInstance.onCreate()
        SDKSecurityManager.initPrivacy(act, object : SDKSecurityManager.PrivacyCallback {
            override fun agreePrivacy() {
                // Permissions are requested only after consent, and SDK init runs from the
                // permission callback.
                SDKSecurityManager.requestSDKPermission(act, object : SDKSecurityManager.PermissionCallback {
                    override fun afterRequestPermission() = initSdk(act)
                })
            }

            // Refusal is reported as code 1, which leaves initSucceed false.
            override fun refusePrivacy() = initResult(1, "privacy refused")
        })
    }

    private fun initSdk(act: Activity) {
        // init() answers nothing once the SDK is up in this process (the activity was made again)
        if (GMSDKUtil.inited) return initResult(0, "success")
        // The app id, key and channel all come from HttpConstant, and the result arrives only
        // through the callback.
        SDKConfigure.mInstance.init(act, HttpConstant.SDK_APPID, HttpConstant.SDK_SHA1Key,
            HttpConstant.SDK_CHANNEL_ID, object : IInitCallback {
                override fun initSuccess() {
                    // The security module starts only when it is enabled and its service is
                    // non-null, and this happens before success is reported.
                    if (GMSDKUtil.USE_SECURITY_MODULE) {
                        SDKServiceUtil.getSecurityService()?.securityModuleInit(act)
                    }
                    initResult(0, "success")
                }

                override fun initError(code: Int, msg: String) = initResult(code, msg)
            })
    }

    private fun initResult(code: Int, msg: String) {
        // Any non-zero code, including server codes passed through initError, leaves initSucceed
        // false.
        initSucceed = code == 0
        toUnity("onInitSDK", "code" to code, "msg" to msg)
    }

    @JvmStatic
    fun onStart() = SDKConfigure.mInstance.onStart()

    @JvmStatic
    fun onResume() {
        SDKConfigure.mInstance.onResume(activity())
        TripartiteSdkManager.onResume(activity())
    }

    @JvmStatic
    fun onPause() {
        SDKConfigure.mInstance.onPause()
        TripartiteSdkManager.onPause(activity())
    }

    @JvmStatic
    fun onStop() = SDKConfigure.mInstance.onStop()

    @JvmStatic
    fun onDestroy() {
        SDKConfigure.mInstance.onDestroy()
        TripartiteSdkManager.onExit()
    }

    // 以下生命周期SDK没有对应的钩子
    @JvmStatic
    fun onRestart() {}

    @JvmStatic
    fun onBackPressed() {}

    @JvmStatic
    fun dispatchKeyEvent(event: KeyEvent?): Boolean = false

    @JvmStatic
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    @JvmStatic
    fun onNewIntent(intent: Intent?) {}

    @JvmStatic
    fun onConfigurationChanged(config: Configuration?) {}

    @JvmStatic
    fun onSaveInstanceState(outState: Bundle?) {}

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {}

    @JvmStatic
    fun onWindowFocusChanged(hasFocus: Boolean) {}

    // ---------------- 登录 ----------------
    private val loginListener = object : SDKLoginListener {
        // Success and failure share the onLogin message and are told apart by code 0 or 1.
        override fun onLoginSuccess(bean: LoginBean) = toUnity(
            "onLogin", "code" to 0, "uid" to bean.uid, "token" to bean.token, "username" to bean.username,
            "phone" to bean.phone, "ageStatus" to bean.ageStatus, "realName" to bean.realName,
            "bindPhone" to bean.bindPhone
        )

        override fun onLoginFail(msg: String) = toUnity("onLogin", "code" to 1, "msg" to msg)

        override fun onLogout() {
            // Role fields are cleared first, so events sent after logout no longer carry the
            // previous character.
            StatisManager.roleInfo.clear()
            toUnity("onLogout", "code" to 0)
        }

        override fun onIdentification(ageStatus: Int) = toUnity("onIdentification", "ageStatus" to ageStatus)
    }

    @JvmStatic
    fun GN_accountLogin(obj: JSONObject?) {
        // The JSON argument is only logged; login takes nothing from it.
        Log.d(TAG, "GN_accountLogin $obj")
        SDKLoginManager.login(activity())
    }

    @JvmStatic
    fun GN_accountLogout(obj: JSONObject?) {
        Log.d(TAG, "GN_accountLogout $obj")
        SDKLoginManager.logout()
    }

    // ---------------- 支付 ----------------
    @JvmStatic
    fun GN_onCallOF(obj: JSONObject) {
        // Missing fields become optString's empty string, except game_id, which falls back to
        // HttpConstant.SDK_GAME_ID. Numeric JSON values arrive as text, so price 6 becomes "6".
        val bean = PayBean().apply {
            game_id = obj.optString("game_id", HttpConstant.SDK_GAME_ID)
            role_id = obj.optString("role_id")
            server_id = obj.optString("server_id")
            role_name = obj.optString("role_name")
            server_name = obj.optString("server_name")
            trade_no = obj.optString("trade_no")
            price = obj.optString("price")
            props_name = obj.optString("props_name")
            payplatform2cp = obj.optString("payplatform2cp")
            userId = obj.optString("userId")
            main_server_id = obj.optString("main_server_id")
            prodid = obj.optString("prodid")
            role_level = obj.optString("role_level")
            job_id = obj.optString("job_id")
            job_name = obj.optString("job_name")
        }
        // The order step and the payment step report separately, as onOrder and onPay, each with
        // code 0 or 1.
        GMPayManager.getPayGame(activity(), bean, object : IPaySuccessCallback {
            override fun payResultSuccess(payType: Int, order: String) =
                toUnity("onPay", "code" to 0, "order" to order, "payType" to payType)

            override fun payResultError(msg: String) = toUnity("onPay", "code" to 1, "msg" to msg)

            override fun orderResultSuccess(order: String, payType: Int) =
                toUnity("onOrder", "code" to 0, "order" to order, "payType" to payType)

            override fun orderResultError(msg: String) = toUnity("onOrder", "code" to 1, "msg" to msg)
        })
    }

    // ---------------- 角色 ----------------
    /** 角色字段随之后的每个统计事件发送 */
    private fun roleEvent(event: String, obj: JSONObject) {
        // Only these five keys are copied, and only when present, so a call without role_level
        // keeps the previously stored level.
        listOf("server_id", "server_name", "role_id", "role_name", "role_level").forEach {
            if (obj.has(it)) StatisManager.roleInfo[it] = obj.optString(it)
        }
        // The whole object is sent as the event parameters, not just the five copied keys.
        StatisManager.setOnEvent(event, obj.toMap())
    }

    @JvmStatic
    fun GN_onSelectServer(obj: JSONObject) = roleEvent("select_server", obj)

    @JvmStatic
    fun GN_onNewRole(obj: JSONObject) {
        roleEvent("create_role", obj)
        // Missing ids reach the tripartite SDK as empty strings.
        TripartiteSdkManager.onCreateRole(obj.optString("role_id"), obj.optString("role_name"))
    }

    @JvmStatic
    fun GN_onEnterGame(obj: JSONObject) {
        roleEvent("enter_game", obj)
        val roleId = obj.optString("role_id")
        val roleName = obj.optString("role_name")
        // Read as an Int here but as text for roleInfo, so a non-numeric id such as "s1" becomes 0
        // here.
        val serverId = obj.optInt("server_id")
        // The uid is an empty string when no login service is available.
        val uid = SDKServiceUtil.getLoginService()?.getUserId() ?: ""
        SDKSecurityManager.setRoleInfo(roleId, roleName, uid, obj.optString("server_name"), serverId, HttpConstant.SDK_GAME_ID)
        SDKSecurityManager.enterGameReportData(roleId, roleName, serverId)
    }

    @JvmStatic
    fun GN_onLevelChanged(obj: JSONObject) {
        roleEvent("level_up", obj)
        // optInt gives 0 when role_level is missing or not numeric.
        TripartiteSdkManager.onUpdateLevel(obj.optInt("role_level"))
    }

    // ---------------- 上报 ----------------
    @JvmStatic
    fun GN_ReportCustomEvent(obj: JSONObject) =
        TripartiteSdkManager.onCustomEvents(obj.optString("event_name"), obj.optJSONObject("params") ?: JSONObject())

    /**
     * The event name defaults to custom_data, and event_name also stays inside the sent
     * parameters.
     */
    @JvmStatic
    fun GN_customRePortData(obj: JSONObject) =
        StatisManager.setOnEvent(obj.optString("event_name", "custom_data"), obj.toMap())

    @JvmStatic
    fun GN_SendGameInfo(obj: JSONObject) {
        // The payload goes only to statistics; saveGameInfoToLocal takes nothing from it.
        StatisManager.setOnEvent("game_info", obj.toMap())
        GMSDCardUtils.saveGameInfoToLocal()
    }

    @JvmStatic
    fun GN_selectGameMod(obj: JSONObject) = StatisManager.setOnEvent("select_game_mod", obj.toMap())

    @JvmStatic
    fun GN_onUserIDUpdated(obj: JSONObject) = StatisManager.setOnEvent("user_id_updated", obj.toMap())

    /**
     * A null result from getGameInfoFromLocal leaves gameInfo out of the payload.
     */
    @JvmStatic
    fun GN_LoadGameInfo(obj: JSONObject) = toUnity("onLoadGameInfo", "gameInfo" to GMSDCardUtils.getGameInfoFromLocal())

    // ---------------- 剪贴板 ----------------
    /** 盒子登录token：BoxTokenSaver用BoxTokenUtils的密钥加密的JSON（含certificate）。 */
    @JvmStatic
    fun isBoxGame(text: String) {
        // A decrypt error, non-JSON plaintext or a missing certificate all leave the box flag
        // unchanged. This method only ever sets the flag to true.
        try {
            val info = JSONObject(EncryptUtils.decrypt(BoxTokenUtils.getBoxTokenKey(), text))
            if (info.has("certificate")) SDKConfigure.mInstance.setIsBox(true)
        } catch (e: Exception) {
            Log.d(TAG, "clipboard text is not a box token")
        }
    }

    @JvmStatic
    fun parseMes(text: String) {
        // The value is stored trimmed and without any other checks.
        HttpConstant.SDK_PROMOTE_INFO = text.trim()
    }
}
