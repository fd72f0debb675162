/*
 * Checks the configuration, sets up and starts the shared AppLog core, then optionally reports its
 * identifiers. init returns early if the tripartite constants differ or if the key or channel is
 * empty. Otherwise it builds an AppLogConfig and initialises DefaultAppLogHolder.core under a
 * lock, guarded by the sInitlized flag, so only the first successful call runs core.init.
 * core.start runs on every call that passes the checks, even when an earlier call already did the
 * init. When LAUNCH_MODEL is set, ssid, did and iid are sent as one statistics event.
 */
package sdk.init

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.statistics.StatisManager
import thirdparty.applog.core.AppLogConfig
import thirdparty.applog.core.DebugLogger
import thirdparty.applog.core.DefaultAppLogHolder
import thirdparty.applog.core.handler.DefaultHandlerHolder
import thirdparty.applog.util.InstanceGuard
import kotlin.jvm.JvmStatic

object TiktokSdkManager {

    @JvmStatic
    fun init(context: Context, enableDebug: Boolean) {
        // The checks run in order and each failure logs and clears this flag, so only the first
        // failing check is logged.
        var canInitSdk = true
        if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
            Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
            canInitSdk = false
        } else if (HttpConstant.SDK_JL_KEY.isNullOrEmpty()) {
            Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
            canInitSdk = false
        } else if (HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
            Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
            canInitSdk = false
        }

        if (!canInitSdk) {
            return
        }

        // 第一步 设置appld和渠道号
        val appLogConfig = AppLogConfig(HttpConstant.SDK_JL_KEY, HttpConstant.SDK_JL_CHANNEL)

        // 设置参数处理器paramProcessor
        appLogConfig.paramProcessor = DefaultHandlerHolder.handler

        // 设置调试日志回调debugLogger
        if (enableDebug) {
            appLogConfig.debugLogger = DebugLogger { message, throwable ->
                Log.d("TiktokSdkManager", message, throwable)
            }
        }

        appLogConfig.debugMode = false

        appLogConfig.autoTrack = true
        appLogConfig.enableDeviceId = true
        appLogConfig.encrypt = false
        appLogConfig.enableAbTest = true

        val core = DefaultAppLogHolder.core
        core.setEnabled(false)
        val applicationContext: Context = SDKContextHolder.getApplicationContext()
        // This is an unchecked cast, so callers must pass an Activity or a ClassCastException is
        // thrown before any init.
        val activity = context as Activity

        // The flag is read and set while holding the lock on the holder class, so a second
        // concurrent call sees it set and skips core.init.
        synchronized(DefaultAppLogHolder::class.java) {
            // 默认实例只允许初始化一次
            if (!InstanceGuard.check(
                    DefaultAppLogHolder.sInitlized,
                    "Default AppLog is initialized, please create another instance by `new AppLogInstance()`"
                )
            ) {
                DefaultAppLogHolder.sInitlized = true
                if (TextUtils.isEmpty(appLogConfig.statsName)) {
                    appLogConfig.statsName = "applog_stats"
                }
                core.init(applicationContext, appLogConfig, activity)
            }
        }
        // 启动
        core.start()

        //上报sdk初始化
        if (HttpConstant.LAUNCH_MODEL) {
            // A LinkedHashMap keeps the keys in insertion order: ssid, did, then install ID.
            val map: LinkedHashMap<String, String> = LinkedHashMap()
            map["tiktok_ssid"] = core.ssid
            map["tiktok_did"] = core.did
            map["tiktok_installID"] = core.iid
            StatisManager.setOnEvent("tiktokEvent_Init", map)
        }
    }
}
