/*
 * Integrates the HTProtect anti-cheat SDK into the game SDK: it shows the privacy and permission
 * dialogs, fetches anti-cheat parameters from the server, initializes HTProtect, and then reports
 * role data while the player is in game. Only a successful initialization sets yiDunInitSuccess,
 * and until then setRoleInfo, enterGameReportData, postSceneDataCheck and logOutForYiDun return
 * early. Each report first asks HTProtect for a token, then posts it with the role and roleToken;
 * if the token request fails, an empty string is sent instead. Periodic reports share one Timer
 * that switches between a 60 s and a 180 s period based on results. Three consecutive failed
 * periodic reports show a kick dialog, and onHandleKickForYD stops reporting and logs out.
 */
package com.galravex.security

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.netease.htprotect.HTProtect
import com.netease.htprotect.HTProtectConfig
import com.netease.htprotect.callback.HTPCallback
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMFastClickUtil
import com.galravex.lib.util.MD5Util
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.security.bean.AlBean
import com.galravex.security.bean.YiDunConfigBean
import com.galravex.security.view.BaseDialogHolder
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity
import com.galravex.statistics.StatisManager

import java.util.Timer

import org.json.JSONException
import org.json.JSONObject

import sdk.security.net.request.YiDunInitRequest
import sdk.security.net.request.SecurityConfigRequest
import sdk.security.net.request.SceneCheckRequest
import sdk.security.net.request.DataReportRequest
import sdk.security.net.command.HTProtectCommand

/**
 * description:安全管理类（易盾反外挂）
 */
object SDKSecurityManager {

    /**
     * Key under which setRoleInfo puts roleToken into the extra JSON passed to
     * HTProtect.setRoleInfo.
     */
    private const val ROLE_TOKEN = "roleToken"
    private val SM_APPID = "default"  //应用ID
    private val SM_Organization = "YOUR_SM_ORGANIZATION"//组织者ID
    private val SM_PublicKey =
        "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNzI1MDkzMDA5WhcNNDIwNzIwMDkzMDA5WjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCRX9MCkS+k+aX4FtLunOQJVjfs9t53aiVsjvlPdhfX+ZJK3UdeBVHOK683X7mIAMERZlVw4A+/9kQE1KyPPJftLslDB5vKPrx6N/1HRzk/b0myv6lCrV0UL96g6yBNTYoN31qRDRqcVmN1Wy6GBTcF6rWdFRfAha+OC6sYd69VSSe5+l+hqjHzUwu9mN4xd+QMl9kKfE9DteMp7i1vYvHYPhzpD9z2jZ3ov5Z4lRq0Y5ZvjoLyK53jxpNY1mtbxJxNE33wfSgZIaLRUO3ABsc49z8G2nic/nRYAb1i0YdYysijRZLVL/e9yTVjl0ChC3uHDrAcgu3sbpGc+jSQLloHAgMBAAGjUDBOMB0GA1UdDgQWBBRZ1ks8aCr/STOcNiUoIShUMmr0HTAfBgNVHSMEGDAWgBRZ1ks8aCr/STOcNiUoIShUMmr0HTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQCPUtn6ylQhKKK71s4wITbM2D1PdQOzKFrtJr1j4vH+1SQw9V2ecmsb+Q3KU2VAuMIhji0Ig+u1GLEv7cgFWZ6Dx5aSolZps4Y0dD3hshNeuT1oYslrw/5SlacwEv5QkEQNoRlMFDRYJJy3PnDfY8rbs4WQkkwNtQN7NRlDFuVgPbZAbuDjXNBkFHXUE750mwV+7c9hMsSxpnJH/my8du9Wdm/X0A+1Feb6L7pdxYYcWenG1ukioQGyOvQQwzM1fBXFFNKHpGxR4dOcz7VJjJuIkCjJHqnrt7NnX0wjZHN4LX7CjeVzjzSRYei0vv5KlCGjWKP28RQje+Ae+qdkKjn0"

    /**
     * Stays empty until setRoleInfo runs, so any report sent before that carries an empty
     * roleToken. Each setRoleInfo call replaces it, and every later report sends the new value.
     */
    private var roleToken = "" //区服角色标识

    /**
     * Only the most recently passed callback is kept. The onHandle methods below relay dialog
     * results to whichever callback is stored at that time.
     */
    var permissionCallback: PermissionCallback? = null
    var privacyCallback: PrivacyCallback? = null

    /**
     * 易盾反外挂
     */
    internal var YiDun_Error_Count = 0
    /**
     * YiDun_Error_Count counts consecutive failed periodic reports, and a success resets it to 0.
     * When a failure brings it to 3, showKickDialog runs. Changing the schedule with
     * startShortReport does not reset it, so failures add up across the short and long modes.
     */
    private const val MAX_ERROR_COUNT_REPORT = 3

    /**
     * At most one Timer is referenced at a time. Every restart cancels the old one and creates a
     * new one, because a cancelled java.util.Timer cannot accept new tasks.
     */
    private var reportTimer: Timer? = null
    /**
     * True while the 180 s schedule is active. Only the short schedule counts successes toward the
     * switch, and only the long schedule falls back to short after a failure.
     */
    private var currentReportLong = false

    /**
     * Gates every public reporting method. It is set in the HTProtect init callback for codes 200
     * and 400, and cleared when the config response disables the SDK or lacks IDs.
     */
    internal var yiDunInitSuccess = false

    /**
     * 180 * 1000 = 180000 ms, so the long schedule reports every three minutes, against 60000 ms
     * for the short one.
     */
    private const val REPORT_PERIOD_LONG = 180 * 1000L
    private const val REPORT_PERIOD = 60 * 1000L//1分钟
    /**
     * Number of consecutive short-mode successes needed before startLongReport runs. For example,
     * success, success, success moves to the 180 s period on the third.
     */
    private const val SUCCESS_COUNT = 3
    /**
     * 5000 ms, matching the five seconds stated in DIALOG_CONTENT.
     */
    internal const val DIALOG_SHOW_TIME = 5 * 1000L
    private var baseDialogHolder: BaseDialogHolder? = null
    private const val DIALOG_CONTENT = "当前环境异常，5s后自动退出游戏"

    /**
     * Successes seen in short mode since the last schedule change. startPostSceneData,
     * startLongReport, startShortReport and onHandleKickForYD reset it to 0.
     */
    internal var SHORT_REPORT_SUCCESS_COUNT = 0

    private const val EXTRA_INFO = "extra_info"
    private const val YD_KICK_LOGOUT = "YD_KICK_LOGOUT"
    /**
     * Filled from the server config in initSecurity. productId and htpBusinessId must be non-empty
     * for HTProtect.init to run. gameKey and serverType are read when the config response arrives,
     * so they must be set before then.
     */
    internal var productId = ""
    internal var htpBusinessId = ""
    internal var pCheatBusinessId = ""
    internal var gameKey = ""
    internal var serverType = 1

    interface PermissionCallback {
        /**权限申请结束后回调*/
        fun afterRequestPermission()
    }

    interface PrivacyCallback {
        /**点击同意*/
        fun agreePrivacy()

        /**点击拒绝*/
        fun refusePrivacy()
    }

    /**
     * Shows PermissionDialogActivity only when the stored flag is not "1". Otherwise it calls the
     * callback directly. The flag is written as soon as the activity starts, not when the user
     * finishes, so the dialog appears at most once per stored preferences even if the app is
     * closed mid-dialog.
     */
    fun requestSDKPermission(context: Activity, callBack: PermissionCallback) {
        GMLogUtils.writeLog("requestSDKPermission")
        GMLogUtils.sdkLog("requestSDKPermission")
        permissionCallback = callBack
        val value = GMSPUtils.getInstance(context).getString(SDKSecurityConstant.SP_PERMISSION_KEY)
        if ("1" == value) {
            permissionCallback?.afterRequestPermission()
        } else {
            context.startActivity(Intent(context, PermissionDialogActivity::class.java))
            // Passing 0, 0 disables the transition animation for the dialog activity.
            context.overridePendingTransition(0, 0)
            GMSPUtils.getInstance(context)
                .put(SDKSecurityConstant.SP_PERMISSION_KEY, "1")

        }
    }

    /**
     * If the stored privacy flag is not "1", it opens PrivacyDialogActivity and the answer arrives
     * later through onHandlePrivacyAgree or onHandlePrivacyRefuse. Otherwise agreePrivacy is
     * called at once. This method never writes the flag.
     */
    fun initPrivacy(context: Activity, callBack: PrivacyCallback) {
        privacyCallback = callBack
        val value = GMSPUtils.getInstance(context).getString(SDKSecurityConstant.SP_PRIVACY_KEY)
        if ("1" != value) {
            context.startActivity(Intent(context, PrivacyDialogActivity::class.java))
        } else {
            privacyCallback?.agreePrivacy()
            GMLogUtils.writeLog("initPrivacy:agree")
            GMLogUtils.sdkLog("initPrivacy:agree")
        }

    }


    internal fun getSMDeviceID(): String {
        return ""
    }

    /**
     * 第三方角色登陆后设置角色信息给易盾
     */
    @Throws(JSONException::class)
    fun setRoleInfo(
        roleId: String,
        roleName: String,
        roleAccount: String,
        roleServer: String,
        serverId: Int,
        gameId: String,
    ) {
        // Returns silently when initialization has not succeeded, so no role is registered and no
        // scene check is sent.
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        // Gives the current session a new token, "AndroidSDK" plus the epoch milliseconds. All
        // later data, scene-check and periodic reports send this token.
        roleToken = "AndroidSDK" + System.currentTimeMillis()
        val jsonObject = JSONObject()
        jsonObject.put("GameVersion", gameId)
        jsonObject.put("AssetVersion", HttpConstant.SDK_APPID)
        jsonObject.put("ChannelID", SDKConstant.SDK_APP_ID)
        // Sends the MD5 of "0" followed by the device ID instead of the raw ID.
        jsonObject.put("deviceID", MD5Util.md5("0" + DeviceInfoConstant.ID))
        jsonObject.put(ROLE_TOKEN, roleToken)
        HTProtect.setRoleInfo(
            htpBusinessId,
            roleId,
            roleName,
            roleAccount,
            roleServer,
            serverId,
            jsonObject.toString()
        )
        Log.d(SDKConstant.SDK_TAG, "易盾反外挂setRoleInfo")

        // Right after registration it also attempts an immediate scene check, which is still
        // subject to the throttle in postSceneDataCheck.
        postSceneDataCheck(roleId, roleName, serverId)
    }

    /**点击协议同意回调*/
    fun onHandlePrivacyAgree(context: Activity) {
        Log.d(SDKConstant.SDK_TAG, "隐私协议同意")
        privacyCallback?.agreePrivacy()
    }

    /**点击协议拒绝回调*/
    fun onHandlePrivacyRefuse() {
        Log.d(SDKConstant.SDK_TAG, "隐私协议拒绝")
        privacyCallback?.refusePrivacy()
    }

    /**权限申请结束后回调*/
    fun onHandleAfterRequestPermission() {
        Log.d(SDKConstant.SDK_TAG, "权限请求结束")
        permissionCallback?.afterRequestPermission()
    }

    /**
     * [roleId]角色ID
     * [roleName]角色名
     * [serverId]服务器ID
     */
    fun enterGameReportData(roleId: String, roleName: String, serverId: Int) {
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        // The token request is asynchronous with a 2000 timeout. A null result or any code other
        // than 200 still sends the report, with an empty mrData.
        HTProtect.getTokenAsync(
            2000, htpBusinessId
        ) { result ->
            if (result != null && result.code == 200) {
                val yiDunHtpToken = result.token
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂获取htpToken成功")
                yiDunDataReport(roleId, roleName, serverId, yiDunHtpToken)
            } else {
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂获取htpToken失败")
                yiDunDataReport(roleId, roleName, serverId, "")
            }
        }
        // Runs immediately, without waiting for the token callback above. It restarts the periodic
        // schedule from scratch, with its first report one second later.
        startPostSceneData(roleId, roleName, serverId)
    }

    /**
     * 易盾反外挂监控角色（进入游戏）
     */
    private fun yiDunDataReport(
        roleID: String,
        roleName: String,
        serverID: Int,
        yiDunHtpToken: String
    ) {
        // Posts the enter-game report. Its callbacks only log, so a failure here does not count
        // toward the kick threshold.
        val dataReportRequest = DataReportRequest()
        dataReportRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "enterGameReportData error")
            }

            override fun onRequestSuccess(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "enterGameReportData success")
            }

        })
        val parms = mutableMapOf<String, Any>()
        val loginService = SDKServiceUtil.getLoginService()
        val userId = loginService?.getUserId()
        parms["uid"] = userId ?: ""
        parms["roleId"] = roleID
        parms["roleName"] = roleName
        parms["serverId"] = serverID
        parms["mrData"] = yiDunHtpToken
        parms["roleToken"] = roleToken
        parms["deviceToken"] = ""
        dataReportRequest.sendPostRequest(parms)
    }

    /**
     * Resets all periodic state (error count, success count, short mode) before scheduling.
     * Calling it again for another role discards the previous role's schedule.
     */
    private fun startPostSceneData(roleID: String, roleName: String, serverID: Int) {
        reportTimer?.let {
            it.cancel()
            reportTimer = null
        }
        reportTimer = Timer()
        Log.d(SDKConstant.SDK_TAG, "reportYD start")
        YiDun_Error_Count = 0
        SHORT_REPORT_SUCCESS_COUNT = 0
        currentReportLong = false
        // First run after 1000 ms, then every 60000 ms on the new Timer's background thread.
        reportTimer?.schedule(
            PostSceneDataTask(
                roleID,
                roleName,
                serverID
            ), 1000, REPORT_PERIOD
        )
    }

    /**
     * Throttled through GMFastClickUtil. The last-post time is stored only when a request
     * completes, so the throttle window starts from the end of the previous check, whether it
     * succeeded or failed.
     */
    fun postSceneDataCheck(roleId: String, roleName: String, serverId: Int) {
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        if (GMFastClickUtil.isYDFastPostData()) {
            Log.d(SDKConstant.SDK_TAG, "易盾数据上报取消")
            return
        }
        HTProtect.getTokenAsync(
            2000, htpBusinessId
        ) { result ->
            if (result != null && result.code == 200) {
                val yiDunHtpToken = result.token
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂获取htpToken成功")
                yiDunCheckSecurity(roleId, roleName, serverId, yiDunHtpToken)
            } else {
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂获取htpToken失败")
                yiDunCheckSecurity(roleId, roleName, serverId, "")
            }
        }
    }

    /**
     * 易盾反外挂监控角色（全量上报）
     */
    private fun yiDunCheckSecurity(
        roleID: String,
        roleName: String,
        serverID: Int,
        yiDunHtpToken: String
    ) {
        // The request matches reportTokenTask's, but these callbacks only record the time used by
        // the throttle and do not change the periodic schedule.
        val sceneCheckRequest = SceneCheckRequest()
        sceneCheckRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMFastClickUtil.setLastYDPostDataTime(System.currentTimeMillis())
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂上报场景可疑数据失败")
            }

            override fun onRequestSuccess(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "易盾反外挂上报场景可疑数据成功")
                GMFastClickUtil.setLastYDPostDataTime(System.currentTimeMillis())
            }

        })
        val parms = mutableMapOf<String, Any>()
        val loginService = SDKServiceUtil.getLoginService()
        val userId = loginService?.getUserId()
        parms["uid"] = userId ?: ""
        parms["roleId"] = roleID
        parms["roleName"] = roleName
        parms["serverId"] = serverID
        // Tells the server whether the SDK is in testing mode.
        parms["tsev"] = SDKConstant.isTesting()
        parms["mrData"] = yiDunHtpToken
        parms["roleToken"] = roleToken
        parms["deviceToken"] = ""
        sceneCheckRequest.sendPostRequest(parms)
    }

    /**
     * Performs one periodic report: it gets a token and hands it to reportTokenTask. If
     * initialization has not succeeded, it cancels the current Timer instead. Exceptions thrown
     * while requesting the token are caught and logged so they do not escape to the caller.
     */
    internal fun reportTask(
        roleID: String,
        roleName: String,
        serverID: Int,
    ) {
        try {
            if (!yiDunInitSuccess) {
                Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化 reportYD cancel")
                reportTimer?.cancel()
                return
            }
            HTProtect.getTokenAsync(
                2000, htpBusinessId
            ) { result ->
                if (result != null && result.code == 200) {
                    val yiDunHtpToken = result.token
                    Log.d(SDKConstant.SDK_TAG, "易盾反外挂获取htpToken成功")
                    reportTokenTask(roleID, roleName, serverID, yiDunHtpToken)
                } else {
                    Log.d(SDKConstant.SDK_TAG, "易盾反外挂获取htpToken失败")
                    reportTokenTask(roleID, roleName, serverID, "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(SDKConstant.SDK_TAG, "易盾 reportYD Exception")
        }
    }

    private fun reportTokenTask(
        roleID: String,
        roleName: String,
        serverID: Int,
        yiDunHtpToken: String
    ) {
        // These callbacks drive the schedule. Failures count toward the kick, and short-mode
        // successes count toward switching to the long period.
        val sceneCheckRequest = SceneCheckRequest()
        sceneCheckRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // Runs only while a Timer exists, so a failure that arrives after logout or a kick
                // has no effect. On the third consecutive failure the kick dialog is shown. An
                // earlier failure in long mode drops back to the 60 s schedule and restarts the
                // success count.
                reportTimer?.apply {
                    ++YiDun_Error_Count
                    Log.d(SDKConstant.SDK_TAG, "reportYD error $YiDun_Error_Count")
                    if (YiDun_Error_Count >= MAX_ERROR_COUNT_REPORT) {
                        showKickDialog()
                    } else if (currentReportLong) {
                        startShortReport(roleID, roleName, serverID)
                    }
                }
            }

            override fun onRequestSuccess(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "reportYD success")
                // A success clears the failure count, so only consecutive failures lead to a kick.
                // As with failures, a late success after logout or a kick starts no schedule.
                YiDun_Error_Count = 0
                if (reportTimer != null && !currentReportLong) {
                    ++SHORT_REPORT_SUCCESS_COUNT
                    if (SHORT_REPORT_SUCCESS_COUNT >= SUCCESS_COUNT) {
                        startLongReport(roleID, roleName, serverID)
                    }
                }
            }
        })
        val loginService = SDKServiceUtil.getLoginService()
        val userId = loginService?.getUserId()
        val parms = mutableMapOf<String, Any>()
        parms["uid"] = if (userId.isNullOrEmpty()) "" else userId
        parms["roleId"] = roleID
        parms["roleName"] = roleName
        parms["serverId"] = serverID
        parms["tsev"] = SDKConstant.isTesting()
        parms["mrData"] = yiDunHtpToken
        parms["roleToken"] = roleToken
        parms["deviceToken"] = ""
        sceneCheckRequest.sendPostRequest(parms)
    }

    /**
     * Creates the dialog holder once and reuses it on later kicks, so its callback is set only
     * once. This requires the context held by SDKContextHolder to be an Activity, because
     * otherwise the cast throws ClassCastException. A new KickCountdownTimer is started on every
     * call.
     */
    internal fun showKickDialog() {
        if (baseDialogHolder == null) {
            baseDialogHolder = BaseDialogHolder(SDKContextHolder.getContext() as Activity)
            baseDialogHolder?.setDialogHolderCallback(KickDialogCallback())
        }

        baseDialogHolder?.show(DIALOG_CONTENT)
        KickCountdownTimer().start()
    }

    /**
     * Called from a request callback on the third short-mode success. It replaces the Timer with
     * one that first runs after 1000 ms and then every 180000 ms.
     */
    internal fun startLongReport(
        roleID: String,
        roleName: String,
        serverID: Int,
    ) {
        reportTimer?.run {
            cancel()
            reportTimer = null
        }
        currentReportLong = true
        reportTimer = Timer()

        reportTimer?.schedule(
            LongReportTask(roleID, roleName, serverID),
            1000,
            REPORT_PERIOD_LONG
        )
        SHORT_REPORT_SUCCESS_COUNT = 0
    }

    /**
     * Called from a request callback when a long-mode report fails below the kick threshold. The
     * new Timer first runs after 1000 ms and then every 60000 ms. The error count is left
     * unchanged, so two more failures still reach the kick.
     */
    internal fun startShortReport(
        roleID: String,
        roleName: String,
        serverID: Int,
    ) {
        reportTimer?.run {
            cancel()
            reportTimer = null
        }
        currentReportLong = false
        reportTimer = Timer()

        reportTimer?.schedule(
            ShortReportTask(roleID, roleName, serverID),
            1000,
            REPORT_PERIOD,
        )
        SHORT_REPORT_SUCCESS_COUNT = 0
    }

    /**
     * Records the kick as a statistics event, clears both counters, and stops periodic reporting
     * before logging out. The logout is skipped when no login service is available.
     */
    internal fun onHandleKickForYD() {
        sendEvent(YD_KICK_LOGOUT, YD_KICK_LOGOUT)

        YiDun_Error_Count = 0
        SHORT_REPORT_SUCCESS_COUNT = 0
        reportTimer?.cancel()
        reportTimer = null
        Log.d(SDKConstant.SDK_TAG, "reportYD reportTimer stop!!!")
        //执行登出
        val loginService = SDKServiceUtil.getLoginService()
        loginService?.logout()
    }

    /**
     * A null or empty msg sends the bare event. Otherwise the message goes under "extra_info"; for
     * example, sendEvent("A", "B") sends event A with {extra_info: B}.
     */
    private fun sendEvent(event: String, msg: String? = null) {
        if (msg.isNullOrEmpty()) {
            StatisManager.setOnEvent(event)
        } else {
            val map = mutableMapOf<String, Any>()
            map[EXTRA_INFO] = msg
            StatisManager.setOnEvent(event, map)
        }
    }

    /**
     * Does nothing at all when initialization has not succeeded, including leaving any Timer
     * running. Otherwise it stops periodic reporting and then logs the role out of HTProtect.
     */
    fun logOutForYiDun() {
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        if (reportTimer != null) {
            reportTimer?.cancel()
            reportTimer = null
            Log.d(SDKConstant.SDK_TAG, "reportYD reportTimer stop!!!")
        }
        HTProtect.logOut()
        Log.d(SDKConstant.SDK_TAG, "易盾反外挂logOut")
    }

    /**
     * 初始化反外挂SDK
     */
    fun initSecurity(context: Context) {
        // Requests the anti-cheat parameters, then starts HTProtect. If this request fails,
        // yiDunInitSuccess keeps its current value, false unless an earlier init succeeded.
        val securityConfigRequest = SecurityConfigRequest()
        securityConfigRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<AlBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "反外挂SDK参数请求失败")
            }

            override fun onRequestSuccess(data: ResponseBean<AlBean>?) {
                data?.data?.run {
                    // Any positive ydSwitch turns the SDK off, while 0 or a negative value
                    // continues. For example, ydSwitch = 1 returns here, and ydSwitch = 0 goes on
                    // to read the IDs.
                    if (ydSwitch > 0) {
                        yiDunInitSuccess = false
                        Log.d(SDKConstant.SDK_TAG, "易盾反外挂SDK未开启")
                        return
                    } else {
                        SDKSecurityManager.productId = this.productId
                        SDKSecurityManager.htpBusinessId = this.htpBusinessId
                        SDKSecurityManager.pCheatBusinessId = this.pCheatBusinessId
                        // pCheatBusinessId may be empty, but an empty productId or htpBusinessId
                        // stops initialization with the flag false.
                        if (SDKSecurityManager.productId.isNullOrEmpty() || SDKSecurityManager.htpBusinessId.isNullOrEmpty()) {
                            yiDunInitSuccess = false
                            return
                        }
                        Log.d(SDKConstant.SDK_TAG, "易盾反外挂SDK参数获取成功")
                        val config = HTProtectConfig().apply {
                            this.setGameKey(SDKSecurityManager.gameKey)
                            this.setServerType(SDKSecurityManager.serverType)
                            this.setChannel(HttpConstant.SDK_CHANNEL_ID)
                        }
                        // Codes 200 and 400 both count as a successful init; any other code leaves
                        // the SDK off. The flag is set before onHandleInit400 runs, so that
                        // method's guard passes.
                        val callback = HTPCallback { code, msg ->
                            when (code) {
                                200 -> {
                                    yiDunInitSuccess = true
                                    Log.d(SDKConstant.SDK_TAG, "易盾反外挂初始化成功")
                                }
                                400 -> {
                                    yiDunInitSuccess = true
                                    Log.d(SDKConstant.SDK_TAG, "易盾反外挂初始化成功400")
                                    onHandleInit400(msg)
                                }
                                else -> {
                                    yiDunInitSuccess = false
                                    Log.d(
                                        SDKConstant.SDK_TAG,
                                        "易盾反外挂初始化失败,错误码：$code；错误信息：$msg"
                                    )
                                }
                            }
                        }
                        HTProtect.init(context, SDKSecurityManager.productId, callback, config)
                    }
                }
            }

        })
        securityConfigRequest.sendPostRequest()
    }

    /**
     * Forwards the message from a 400 init result to the server as sdkData. If the server answers
     * successfully, it passes the returned configData to HTProtect through ioctl with
     * Cmd_SetConfigData. A failed request is only logged.
     */
    private fun onHandleInit400(sdkData: String) {
        if (!yiDunInitSuccess) {
            Log.d(SDKConstant.SDK_TAG, "易盾未成功初始化")
            return
        }
        val yiDunInitRequest = YiDunInitRequest()
        yiDunInitRequest.setCallBack(object :
            AbsBaseRequest.CallBack<ResponseBean<YiDunConfigBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d(SDKConstant.SDK_TAG, "onHandleInit400 error")
            }

            override fun onRequestSuccess(data: ResponseBean<YiDunConfigBean>?) {
                Log.d(SDKConstant.SDK_TAG, "onHandleInit400 success")
                data?.data?.run {
                    HTProtect.ioctl(
                        HTProtectCommand.Cmd_SetConfigData.value,
                        configData
                    )
                }
            }
        })
        val parms = mutableMapOf<String, Any>()
        parms["sdkData"] = sdkData
        yiDunInitRequest.sendPostRequest(parms)
    }
}
