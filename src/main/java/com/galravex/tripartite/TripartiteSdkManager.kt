/*
 * Sends game lifecycle and analytics calls (init, login, register, role creation, level-up,
 * orders, payments, custom events, pause and resume, exit) to at most one of several attribution
 * SDKs. The SDK is picked by comparing HttpConstant.SDK_TRIPARTITE against the TIKTOK, MONITOR,
 * GAT, UMENG and TRACKING constants. tripartiteSdkInit must run first: it is the only writer of
 * mType, and every reporting method except preInit and onPay returns early unless mType is 1.
 * Inside a branch, a method checks that the chosen SDK's HttpConstant key fields are non-empty,
 * calls the SDK, and in most branches mirrors a marker event to StatisManager when
 * HttpConstant.LAUNCH_MODEL is true. State crosses calls through TiktokUserState.userId, which the
 * UMENG login and register paths write and the UMENG order and payment paths read, and through
 * GameDurationHelper.pageTimes, which onResume fills and onPause reads.
 */
package com.galravex.tripartite

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.reyun.tracking.sdk.InitParameters
import com.reyun.tracking.sdk.Tracking
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.utils.JsonUtils
import com.galravex.lib.util.TimeUtils
import com.galravex.statistics.StatisManager
import net.rentarex.PayPostbackRequest
import sdk.init.TiktokSdkManager
import ksmonitor.sdk.report.event.KsEvent
import ksmonitor.sdk.report.net.KsHttpRequest
import ksmonitor.sdk.report.net.KsNetwork
import ksmonitor.sdk.report.core.GameDurationHelper
import ksmonitor.sdk.report.core.KsGatherConfigCallback
import ksmonitor.sdk.report.core.KsSdkClient
import ksmonitor.sdk.report.core.KsSdkCommon
import thirdparty.applog.core.DefaultAppLogHolder
import thirdparty.applog.core.channel.hume.config.ChannelConfigLoader
import thirdparty.applog.core.logger.AppLogger
import thirdparty.applog.util.InstanceGuard
import thirdparty.packer.channel.reader.ApkChannelReader
import thirdparty.tripartite.sdk.user.TiktokUserState
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object TripartiteSdkManager {
    /**
     * Permission flag whose only writer is tripartiteSdkInit. It starts at 0, so until that method
     * is called with 1, every gated method either logs an error or returns silently. Any other
     * value, such as 0 or 2, keeps the module off.
     */
    private var mType = 0
    /**
     * onPaySubmit and onPay each take a parameter with this same name, which shadows the field, so
     * inside those methods the caller's value is used rather than this default.
     */
    internal var payment_channel: String = "移动支付"

    /**
     * Pre-initialises UMConfigure when the UMENG selection is active and does nothing for other
     * selections. It has no mType gate, so it can run before tripartiteSdkInit.
     */
    @JvmStatic
    fun preInit(context: Context) {
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            // isNullOrEmpty treats a missing config entry and an empty string alike. If either the
            // key or the channel fails the check, the method logs and returns without touching
            // UMConfigure.
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // Uses the same key and channel that init's UMENG branch later passes to
            // UMConfigure.init, so both calls see one configuration.
            UMConfigure.preInit(
                context,
                HttpConstant.SDK_UM_KEY,
                HttpConstant.SDK_UM_CHANNEL
            )
        }
    }

    /**
     * Posts a single order number and attaches an OrderStatusCallback that holds the order,
     * product id and price. Only order_no goes into the request body. The callback constructor
     * takes order, product id, then price, which differs from this method's parameter order, so
     * keep the arguments aligned when editing either one.
     */
    private fun checkOrderStatus(order: String, price : String, product_id : String) {
        val mRequest = PayPostbackRequest()
        mRequest.setCallBack(OrderStatusCallback(order , product_id , price))
        val params: MutableMap<String, String> = mutableMapOf()
        params["order_no"] = order
        // Any handling of the server reply happens in OrderStatusCallback, not here.
        mRequest.sendPostRequest(params)
    }

    /**
     * Starts the selected SDK. First it resolves two promote channels for every selection: a value
     * from ChannelConfigLoader's JSON goes into SDK_PROMOTE_INFO, and a channel read from the
     * installed APK goes into SDK_PROMOTE_KS. The TIKTOK branch does no key check here and
     * delegates straight to TiktokSdkManager.init.
     */
    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        // Returning here also skips the channel lookups below, so SDK_PROMOTE_INFO and
        // SDK_PROMOTE_KS are not set until the gate is open.
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        // ChannelConfigLoader.init runs at most once per process. The flag is set only after init
        // returns, so an exception thrown from init leaves the flag false, and a later call to
        // this method tries again.
        if (!ChannelConfigLoader.initialized) {
            ChannelConfigLoader.init(context)
            ChannelConfigLoader.initialized = true
        }
        var channel: HashMap<String, String>? = null
        val configJson = ChannelConfigLoader.loadConfigJson(context)
        // TextUtils.isEmpty accepts null as well as an empty string. In either case channel stays
        // null, and hume_channel below becomes "".
        if (!TextUtils.isEmpty(configJson)) {
            try {
                val jsonObject = JSONObject(configJson)
                val iterator = jsonObject.keys()
                // Copies every top-level key into a string map. getString turns non-string values
                // such as numbers into text.
                channel = HashMap()
                while (iterator.hasNext()) {
                    val key = iterator.next().toString()
                    channel[key] = jsonObject.getString(key)
                }
            } catch (e: JSONException) {
                channel = null
                e.printStackTrace()
            } catch (e: Exception) {
                channel = null
                e.printStackTrace()
            }
        }
        // Three outcomes are possible. No usable map gives "", which then overwrites
        // SDK_PROMOTE_INFO. A map with hume_channel_id "123" gives "123". A map without that key
        // gives null, which leaves SDK_PROMOTE_INFO unchanged.
        val hume_channel = if (channel == null || channel.size <= 0) "" else channel["hume_channel_id"]
        Log.d("HumeSDK", "channel: $hume_channel")
        if (hume_channel != null) {
            HttpConstant.SDK_PROMOTE_INFO = hume_channel
        }
        // The APK channel is read once per process. channelLoaded is set before the read, so a
        // failed read is never retried and apkChannel keeps its earlier value.
        if (!KsSdkCommon.channelLoaded) {
            KsSdkCommon.channelLoaded = true
            try {
                // sourceDir is the file path of the installed base APK, which ApkChannelReader
                // reads.
                val apkPath = context.applicationInfo.sourceDir
                KsSdkCommon.apkChannel = ApkChannelReader.read(File(apkPath))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // A null channel becomes "", so SDK_PROMOTE_KS is always overwritten, with "" when no
        // channel was read.
        val ks_channel = KsSdkCommon.apkChannel ?: ""
        HttpConstant.SDK_PROMOTE_KS = ks_channel
        Log.d("KsSDK", "channel: $ks_channel")

        // The chain tests SDK_TRIPARTITE against each constant in turn and runs only the first
        // match. A value that matches none does nothing beyond the channel work above.
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            TiktokSdkManager.init(context, debug)
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            val ksKey = HttpConstant.SDK_KS_KEY
            val ksName = HttpConstant.SDK_KS_NAME
            val ksChannel = HttpConstant.SDK_KS_CHANNEL
            // The client is a singleton reached through its holder. Locking on it makes the check
            // and set of initialized atomic when several threads call init at the same time.
            val clientHolder = KsSdkClient.Holder.INSTANCE
            val client = clientHolder.instance
            // 快手SDK只初始化一次,并拉取采集配置
            synchronized(client) {
                if (!client.initialized) {
                    // The flag is set before the setup work, so a caller waiting on the lock sees
                    // true and skips setup. If setup throws, the flag is still true and setup is
                    // not retried.
                    client.initialized = true
                    // The client keeps the application context rather than an Activity that might
                    // have been passed to init.
                    val appContext = context.applicationContext
                    client.context = appContext
                    client.appId = ksKey
                    client.appName = ksName
                    client.channel = ksChannel
                    client.packageName = appContext.packageName
                    KsSdkCommon.logTag = "KS_LOG" + "_" + "1.0.15"
                    KsSdkCommon.debug = debug
                    // KsSdkCommon.init reads the context just stored on the client, so this call
                    // must stay after the assignments above.
                    KsSdkCommon.init(client.context)
                    val network = KsNetwork.Holder.INSTANCE.instance
                    val configCallback = KsGatherConfigCallback(client)
                    // The configuration request is handed to the network executor, so init can
                    // return before KsGatherConfigCallback receives the response.
                    network.executor.execute(
                        KsHttpRequest(
                            "https://api.e.kuaishou.com/rest/config/client/v1/open/sdkGatherConfig",
                            configCallback
                        )
                    )
                }
            }
            // This sits outside the once-only block, so every init call in this branch sends
            // EVENT_ACTIVE; calling init twice sends it twice.
            clientHolder.instance.sendEvent(KsEvent("EVENT_ACTIVE"))
            val params = LinkedHashMap<String,String>()
            params["ks_init"] = "快手init"
            // The StatisManager mirror goes out only when LAUNCH_MODEL is true, while the SDK
            // event above is sent either way. Most branches in this object end with the same
            // pattern and a fixed marker entry.
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_Init", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // GDTAction.init must come before logAction. START_APP is logged here once per init
            // call, and onResume logs it again.
            GDTAction.init(context, HttpConstant.SDK_GDT_ID, HttpConstant.SDK_GDT_KEY)
            GDTAction.logAction("START_APP")
            val params = LinkedHashMap<String,String>()
            params["gdt_init"] = "广点通init"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_Init", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // The policy-grant result is submitted as true before UMConfigure.init runs. It uses
            // SDKContextHolder's application context rather than the context passed in.
            UMConfigure.submitPolicyGrantResult(SDKContextHolder.getApplicationContext(), true)
            UMConfigure.setLogEnabled(debug)
            UMConfigure.init(
                context, HttpConstant.SDK_UM_KEY, HttpConstant.SDK_UM_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null
            )
            val params = LinkedHashMap<String,String>()
            params["um_init"] = "友盟init"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("umEvent_init", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TRACKING_TRIPARTITE) {
            if (HttpConstant.TRACKING_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_RY_KEY.isNullOrEmpty() || HttpConstant.SDK_RY_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "热云AppKey或热云Channel为空,请在配置文件添加")
                return
            }
            // InitParameters carries the key and channel, both of which were checked as non-empty
            // just above.
            val initParam = InitParameters()
            initParam.apply {
                appKey = HttpConstant.SDK_RY_KEY
                channelId = HttpConstant.SDK_RY_CHANNEL
            }
            Tracking.setDebugMode(debug)
            // The cast throws ClassCastException if SDKContextHolder's application context is not
            // an Application instance.
            Tracking.initWithKeyAndChannelId(SDKContextHolder.getApplicationContext() as Application, initParam)
            val params = LinkedHashMap<String,String>()
            params["ry_init"] = "热云init"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ryEvent_Init", params)
            }
        }
    }

    /**
     * Reports role creation. The TIKTOK branch sends role_id, while MONITOR, GAT and UMENG send
     * role_name. TRACKING has no branch, so that selection reports nothing.
     */
    @JvmStatic
    fun onCreateRole(role_id: String, role_name: String) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            try {
                val gameRole = JSONObject()
                gameRole.put("gamerole_id", role_id)
                DefaultAppLogHolder.core.reportGameEvent("create_gamerole", gameRole, 1)
            } catch (e: JSONException) {
                // A JSON failure is logged through AppLogger and the event is dropped. The method
                // still returns normally, and this branch sends no StatisManager mirror.
                AppLogger.getInstance().error(Collections.singletonList("GameReportHelper"), "JSON handle failed", e)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            val event = KsEvent("EVENT_GAME_CREATE_ROLE")
            // roleName is the only field set on this event, so role_id is not sent in this branch.
            event.roleName = role_name
            KsSdkClient.Holder.INSTANCE.instance.sendEvent(event)
            val params = LinkedHashMap<String,String>()
            params["ks_onCreateRole"] = "快手onCreateRole"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onCreateRole", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            ActionUtils.onCreateRole(role_name)
            val params = LinkedHashMap<String,String>()
            params["gdt_onCreateRole"] = "广点通onCreateRole"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onCreateRole", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            hashMap["role"] = role_name
            // The __create_role event carries the name under the key "role". The context comes
            // from SDKContextHolder, not from a parameter.
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__create_role", hashMap)
            val params = LinkedHashMap<String,String>()
            params["um_onCreateRole"] = "友盟onCreateRole"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("umEvent_onCreateRole", params)
            }
        }
    }

    /**
     * Forwards a caller-named event. How much of paramsObj reaches the SDK depends on the
     * selection: TIKTOK and GAT pass the JSONObject itself, TRACKING converts it to a map, and
     * MONITOR sends only event_name. UMENG has no branch.
     */
    @JvmStatic
    fun onCustomEvents(event_name: String, paramsObj: JSONObject) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            DefaultAppLogHolder.core.report(event_name, paramsObj)
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // The event type is fixed, and the caller's name travels in actionName. paramsObj is
            // not attached to this event.
            val event = KsEvent("EVENT_KEY_PATH_OPTIMIZATION")
            event.actionName = event_name
            KsSdkClient.Holder.INSTANCE.instance.sendEvent(event)
            val params = LinkedHashMap<String,String>()
            params["ks_onCustomEvents"] = "快手自定义事件"
            params["ks_actionName"] = event_name
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onCustomEvents", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            GDTAction.logAction(event_name, paramsObj)
            val params = LinkedHashMap<String,String>()
            params["gdt_onCustomEvents"] = "广点通自定义事件"
            params["gdt_actionType"] = event_name
            // The mirror stores paramsObj as its JSON text; for example, an object with one key
            // level set to 3 is stored as {"level":3}.
            params["gdt_actionParam"] = paramsObj.toString()
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onCustomEvents", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TRACKING_TRIPARTITE) {
            if (HttpConstant.TRACKING_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_RY_KEY.isNullOrEmpty() || HttpConstant.SDK_RY_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "热云AppKey或热云Channel为空,请在配置文件添加")
                return
            }
            // paramsObj is serialised to text and parsed back by JsonUtils.getMap into the map
            // form that Tracking.setEvent takes.
            Tracking.setEvent(event_name, JsonUtils.getMap(paramsObj.toString()))
            val params = LinkedHashMap<String,String>()
            params["ry_onCustomEvents"] = "热云自定义事件"
            params["ry_actionName"] = event_name
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ryEvent_onCustomEvents", params)
            }
        }
    }

    /**
     * Closes out UMENG or TRACKING analytics; every other selection does nothing here. Like
     * onPause and onResume, the gate returns silently without logging.
     */
    @JvmStatic
    fun onExit() {
        if (mType != 1) {
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // Uses SDKContextHolder's application context, so this can be called without an
            // Activity.
            MobclickAgent.onKillProcess(SDKContextHolder.getApplicationContext())
            val params = LinkedHashMap<String,String>()
            params["um_exitGame"] = "友盟退出"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("umEvent_exitGame", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TRACKING_TRIPARTITE) {
            if (HttpConstant.TRACKING_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_RY_KEY.isNullOrEmpty() || HttpConstant.SDK_RY_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "热云AppKey或热云Channel为空,请在配置文件添加")
                return
            }
            Tracking.exitSdk()
            val params = LinkedHashMap<String,String>()
            params["ry_exitGame"] = "热云退出"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ryEvent_exitGame", params)
            }
        }
    }

    /**
     * Reports a successful login. method is sent under TIKTOK and GAT, and userId under UMENG and
     * TRACKING. MONITOR has no branch.
     */
    @JvmStatic
    fun onLogin(method: String, userId: String) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            try {
                val login: JSONObject = JSONObject()
                login.put("method", method)
                login.put("is_success", InstanceGuard.flag(true))
                DefaultAppLogHolder.core.reportGameEvent("log_in", login, 1)
            } catch (e: JSONException) {
                AppLogger.getInstance().error(Collections.singletonList("GameReportHelper"), "JSON handle failed", e)
            }
            // ssid, did and iid are read from DefaultAppLogHolder.core only for the mirror, and
            // they hold whatever that core has at the moment of the call.
            if (HttpConstant.LAUNCH_MODEL) {
                val params = LinkedHashMap<String, String>()
                params["tiktok_ssid"] = DefaultAppLogHolder.core.ssid
                params["tiktok_did"] = DefaultAppLogHolder.core.did
                params["tiktok_installID"] = DefaultAppLogHolder.core.iid
                StatisManager.setOnEvent("tiktokEvent_onLogin", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // The success flag is always true, so this path reports only successful logins.
            ActionUtils.onLogin(method, true)
            val params = LinkedHashMap<String,String>()
            params["gdt_onLogin"] = "广点通onLogin"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onLogin", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            // Storing userId here lets later UMENG order and payment events fill their userid
            // field. If neither login nor register ran under UMENG, those events carry whatever
            // TiktokUserState held before.
            TiktokUserState.userId = userId
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            hashMap["userid"] = userId
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__login", hashMap)
            val params = LinkedHashMap<String,String>()
            params["um_onLogin"] = "友盟onLogin"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("umEvent_onLogin", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TRACKING_TRIPARTITE) {
            if (HttpConstant.TRACKING_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_RY_KEY.isNullOrEmpty() || HttpConstant.SDK_RY_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "热云AppKey或热云Channel为空,请在配置文件添加")
                return
            }
            Tracking.setLoginSuccessBusiness(userId)
            val params = LinkedHashMap<String,String>()
            params["ry_onLogin"] = "热云onLogin"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ryEvent_onLogin", params)
            }
        }
    }

    /**
     * Reports a placed order, with the price given as an Int. TIKTOK has no branch. Each SDK gets
     * the price in a different form: MONITOR uses a Double (6 becomes 6.0), TRACKING a Float in
     * CNY, and UMENG a decimal string. The GAT call receives type, name and id but not the price.
     */
    @JvmStatic
    fun onOrderSubmit(type: String, name: String, id: String, price: Int) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            val event = KsEvent("EVENT_ORDER_SUBMIT")
            event.amount = price.toDouble()
            KsSdkClient.Holder.INSTANCE.instance.sendEvent(event)
            // The map is typed Any because amount is a Double here, unlike the string-only maps in
            // other branches.
            val params = LinkedHashMap<String,Any>()
            params["amount"] = price.toDouble()
            params["ks_onOrderSubmit"] = "快手下单成功"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onOrderSubmit", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            ActionUtils.onCheckout(type, name, id, 1, false, "", "CNY", true)
            val params = LinkedHashMap<String,Any>()
            params["product_type"] = type
            params["product_name"] = name
            params["product_id"] = id
            // The product count is fixed at 1 in both the SDK call and the mirror.
            params["product_num"] = 1
            params["isSuccess"] = true
            params["gdt_onCheckout"] = "广点通下单成功"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onCheckout", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            // userid comes from TiktokUserState, which the UMENG branches of onLogin and
            // onRegister set, so one of those must run first for the field to hold the current
            // user.
            hashMap["userid"] = TiktokUserState.userId
            hashMap["orderid"] = id
            hashMap["item"] = name
            hashMap["amount"] = price.toString()
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__submit_payment", hashMap)
            val params = LinkedHashMap<String,String>()
            params["userid"] = TiktokUserState.userId
            params["orderid"] = id
            params["amount"] = price.toString()
            params["um_onOrderSubmit"] = "友盟下单成功"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("umEvent_onOrderSubmit", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TRACKING_TRIPARTITE) {
            if (HttpConstant.TRACKING_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_RY_KEY.isNullOrEmpty() || HttpConstant.SDK_RY_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "热云AppKey或热云Channel为空,请在配置文件添加")
                return
            }
            // id is passed as the order id, and the currency is fixed to CNY.
            Tracking.setOrder(id, "CNY", price.toFloat())
            val params = LinkedHashMap<String,Any>()
            params["amount"] = price.toFloat()
            params["ry_onOrderSubmit"] = "热云下单成功"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ryEvent_onOrderSubmit", params)
            }
        }
    }

    /**
     * Works with onResume to measure how long an Activity stayed in the foreground, and acts only
     * under MONITOR. context must be an Activity, because the cast below throws ClassCastException
     * otherwise.
     */
    @JvmStatic
    fun onPause(context: Context) {
        if (mType != 1) {
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            val activity = context as Activity
            // pageTimes is keyed by the Activity's class name, so all instances of one Activity
            // class share a single start time.
            val pageTimes = GameDurationHelper.pageTimes
            if (activity == null) {
                KsSdkCommon.logMessage("GameDurationHelper", "activity is null")
            } else {
                val name = activity.javaClass.name
                if (TextUtils.isEmpty(name)) {
                    KsSdkCommon.logMessage("GameDurationHelper", "pageName is empty:$name")
                } else {
                    // No entry means onResume has not yet recorded this class name, so only a
                    // warning is logged and nothing is sent.
                    val lastTime = pageTimes[name]
                    if (lastTime == null) {
                        KsSdkCommon.logWarning("GameDurationHelper", "lastTime is null in pageName:$name")
                    } else {
                        // For example, resuming at 10_000 ms and pausing at 14_500 ms gives 4_500,
                        // which is sent. Pausing at 12_000 ms gives 2_000, which is only logged.
                        // The entry is not removed, so a second pause without a resume measures
                        // from the same start time.
                        val duration = System.currentTimeMillis() - lastTime
                        // 停留不足3秒不上报
                        if (duration < 3000L) {
                            KsSdkCommon.logWarning(
                                "GameDurationHelper",
                                "ignore this time while duration is less than 3s"
                            )
                        } else {
                            val event = KsEvent("EVENT_GAME_REPORT_DURATION")
                            event.durationMs = duration
                            KsSdkClient.Holder.INSTANCE.instance.sendEvent(event)
                        }
                    }
                }
            }
            val params = LinkedHashMap<String,String>()
            params["ks_onPause"] = "快手onPause"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onPause", params)
            }
        }
    }

    fun onPaySubmit(
        product_type: String,
        product_name: String,
        product_id: String,
        order: String,
        payment_channel: String,
        amount: Int
    ) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            try {
                val purchase = JSONObject()
                purchase.put("content_type", product_type)
                purchase.put("content_name", product_name)
                purchase.put("content_id", product_id)
                // content_num is fixed at 1 and the currency at CNY. amount goes out unchanged as
                // currency_amount.
                purchase.put("content_num", 1)
                purchase.put("payment_channel", payment_channel)
                purchase.put("currency", "CNY")
                purchase.put("is_success", InstanceGuard.flag(true))
                purchase.put("currency_amount", amount)
                DefaultAppLogHolder.core.reportGameEvent("purchase", purchase, 1)
            } catch (e: JSONException) {
                AppLogger.getInstance().error(Collections.singletonList("GameReportHelper"), "JSON handle failed", e)
            }
            if (HttpConstant.LAUNCH_MODEL){
                val params = LinkedHashMap<String,Any>()
                params["tiktok_ssid"] = DefaultAppLogHolder.core.ssid
                params["tiktok_did"] = DefaultAppLogHolder.core.did
                params["tiktok_installID"] = DefaultAppLogHolder.core.iid
                params["product_type"] = product_type
                params["product_name"] = product_name
                params["product_id"] = product_id
                params["product_num"] = 1
                params["payment_channel"] = payment_channel
                params["isSuccess"] = true
                params["amount"] = amount
                StatisManager.setOnEvent("tiktokEvent_onPurchase", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            val event = KsEvent("EVENT_PAY")
            // amount is widened to Double for the event and for the mirror; for example, 6 becomes
            // 6.0.
            event.amount = amount.toDouble()
            KsSdkClient.Holder.INSTANCE.instance.sendEvent(event)
            val params = LinkedHashMap<String,Any>()
            params["amount"] = amount.toDouble()
            params["ks_onPay"] = "快手支付成功"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onPay", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // amount is multiplied by 100 before the call, so 6 becomes 600. This is Int
            // arithmetic, so an amount of 21_474_837 or more wraps to a negative value. The mirror
            // below keeps the unscaled amount.
            ActionUtils.onPurchase(product_type, product_name, product_id, 1, payment_channel, "CNY", amount * 100, true)
            val params = LinkedHashMap<String,Any>()
            params["product_type"] = product_type
            params["product_name"] = product_name
            params["product_id"] = product_id
            params["product_num"] = 1
            params["isSuccess"] = true
            params["amount"] = amount
            params["gdt_onPurchase"] = "广点通支付成功"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onPurchase", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            hashMap["userid"] = TiktokUserState.userId
            // This branch sends the order number as orderid, whereas onOrderSubmit sends its id
            // argument under the same key.
            hashMap["orderid"] = order
            hashMap["item"] = product_name
            hashMap["amount"] = amount.toString()
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__finish_payment", hashMap)
            val params = LinkedHashMap<String,String>()
            params["userid"] = TiktokUserState.userId
            params["orderid"] = order
            params["amount"] = amount.toString()
            params["um_onPay"] = "友盟支付成功"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("umEvent_onPay", params)
            }
        }
    }

    /**
     * Entry point for a finished payment. It skips the mType gate and the SDK branches, and only
     * starts an order-status query with amount as a decimal string (6 becomes "6"). product_type,
     * product_name and payment_channel are not passed to checkOrderStatus.
     */
    @JvmStatic
    fun onPay(
        product_type: String,
        product_name: String,
        product_id: String,
        order: String,
        payment_channel: String,
        amount: Int
    ) {
        checkOrderStatus(order, amount.toString(), product_id)
    }

    /**
     * Reports a registration. This is the only method with a branch for all five selections. Under
     * UMENG it also stores userId in TiktokUserState, as onLogin does.
     */
    @JvmStatic
    fun onRegister(method: String, userId: String) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            try {
                val register = JSONObject()
                register.put("method", method)
                register.put("is_success", InstanceGuard.flag(true))
                DefaultAppLogHolder.core.reportGameEvent("register", register, 1)
            } catch (e: JSONException) {
                AppLogger.getInstance().error(Collections.singletonList("GameReportHelper"), "JSON handle failed", e)
            }
            if (HttpConstant.LAUNCH_MODEL) {
                val params = LinkedHashMap<String, String>()
                params["tiktok_ssid"] = DefaultAppLogHolder.core.ssid
                params["tiktok_did"] = DefaultAppLogHolder.core.did
                params["tiktok_installID"] = DefaultAppLogHolder.core.iid
                StatisManager.setOnEvent("tiktokEvent_onRegister", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // This event takes no fields from the arguments, so neither method nor userId is sent
            // in this branch.
            val event = KsEvent("EVENT_REGISTER")
            KsSdkClient.Holder.INSTANCE.instance.sendEvent(event)
            val params = LinkedHashMap<String,String>()
            params["ks_onRegister"] = "快手onRegister"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onRegister", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            ActionUtils.onRegister(method, true)
            val params = LinkedHashMap<String,String>()
            params["gdt_onRegister"] = "广点通onRegister"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onRegister", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.UMENG_TRIPARTITE) {
            if (HttpConstant.UMENG_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_UM_KEY.isNullOrEmpty() || HttpConstant.SDK_UM_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "友盟AppKey或友盟channel为空,请在配置文件添加")
                return
            }
            TiktokUserState.userId = userId
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            hashMap["userid"] = userId
            MobclickAgent.onEvent(SDKContextHolder.getContext(), "__register", hashMap)
            val params = LinkedHashMap<String,String>()
            params["um_onRegister"] = "友盟onRegister"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("umEvent_onRegister", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TRACKING_TRIPARTITE) {
            if (HttpConstant.TRACKING_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_RY_KEY.isNullOrEmpty() || HttpConstant.SDK_RY_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "热云AppKey或热云Channel为空,请在配置文件添加")
                return
            }
            // TRACKING receives the caller's userId as the account id; method is not sent.
            Tracking.setRegisterWithAccountID(userId)
            val params = LinkedHashMap<String,String>()
            params["ry_onRegister"] = "热云onRegister"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ryEvent_onRegister", params)
            }
        }
    }

    /**
     * Records when an Activity came to the foreground so onPause can measure the stay, and under
     * GAT logs START_APP again. context must be an Activity, or the cast throws
     * ClassCastException.
     */
    @JvmStatic
    fun onResume(context: Context) {
        if (mType != 1) {
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            // The same class-name key that onPause reads later. Each resume overwrites it, so the
            // measured duration starts at the most recent resume.
            val activity = context as Activity
            val pageTimes = GameDurationHelper.pageTimes
            if (activity == null) {
                KsSdkCommon.logMessage("GameDurationHelper", "activity is null")
            } else {
                val name = activity.javaClass.name
                if (TextUtils.isEmpty(name)) {
                    KsSdkCommon.logMessage("GameDurationHelper", "pageName is empty:$name")
                } else {
                    // 记录页面进入时间,用于计算停留时长
                    pageTimes[name] = System.currentTimeMillis()
                }
            }
            val params = LinkedHashMap<String,String>()
            params["ks_onResume"] = "快手onResume"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onResume", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            // Each resume logs START_APP, so GAT receives one per return to the foreground in
            // addition to the one from init.
            GDTAction.logAction("START_APP")
            val params = LinkedHashMap<String,String>()
            params["gdt_onResume"] = "广点通onResume"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onResume", params)
            }
        }
    }

    /**
     * Reports a level change under TIKTOK, MONITOR or GAT; UMENG and TRACKING have no branch. The
     * TIKTOK branch sends no StatisManager mirror.
     */
    @JvmStatic
    fun onUpdateLevel(level: Int) {
        if (mType != 1) {
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限,请联系运营获取权限")
            return
        }
        if (HttpConstant.SDK_TRIPARTITE == HttpConstant.TIKTOK_TRIPARTITE) {
            if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "巨量AppID或巨量Channel为空,请在配置文件添加")
                return
            }
            try {
                val gameRole = JSONObject()
                gameRole.put("level", level)
                DefaultAppLogHolder.core.reportGameEvent("update_level", gameRole, 1)
            } catch (e: JSONException) {
                AppLogger.getInstance().error(Collections.singletonList("GameReportHelper"), "JSON handle failed", e)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.MONITOR_TRIPARTITE) {
            if (HttpConstant.MONITOR_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_KS_KEY.isNullOrEmpty() || HttpConstant.SDK_KS_NAME.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "快手AppID或快手appName为空,请在配置文件添加")
                return
            }
            val event = KsEvent("EVENT_GAME_UPGRADE_ROLE")
            event.level = level
            KsSdkClient.Holder.INSTANCE.instance.sendEvent(event)
            val params = LinkedHashMap<String,String>()
            params["ks_onUpdateLevel"] = "快手onUpdateLevel"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("ksEvent_onUpdateLevel", params)
            }
        } else if (HttpConstant.SDK_TRIPARTITE == HttpConstant.GAT_TRIPARTITE) {
            if (HttpConstant.GAT_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
                Log.e(SDKConstant.SDK_TAG, "请检查配置文件tripartite_channel的值是否正确")
                return
            }
            if (HttpConstant.SDK_GDT_ID.isNullOrEmpty() || HttpConstant.SDK_GDT_KEY.isNullOrEmpty()) {
                Log.e(SDKConstant.SDK_TAG, "广点通userActionSetId或广点通appSecretKey为空,请在配置文件添加")
                return
            }
            ActionUtils.onUpdateLevel(level)
            val params = LinkedHashMap<String,String>()
            params["gdt_onUpdateLevel"] = "广点通onUpdateLevel"
            if (HttpConstant.LAUNCH_MODEL){
                StatisManager.setOnEvent("gdtEvent_onUpdateLevel", params)
            }
        }
    }

    fun tripartiteSdkInit(type: Int) {
        // The flag is written before the order pass, so the gate is already open even if the
        // database work below throws.
        this.mType = type
        val current = System.currentTimeMillis()
        // The current time is rendered as yyyy-MM-dd HH:mm:ss text in the default locale and
        // passed to judgmentDate together with each order's time.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val formatTime = simpleDateFormat.format(Date(current))

        // 查询所有的订单
        val orders = PayOrderSql.query()
        // A null or empty result skips both the loop and the log line.
        if (orders != null && orders.isNotEmpty()) {
            for (order in orders) {
                // 订单时间不在有效范围内则清除订单
                val judgmentDate = TimeUtils.judgmentDate(order.time, formatTime)
                // An order for which judgmentDate returns false is deleted by its order value. The
                // status query after it still runs for every stored order, including one just
                // deleted in the same pass, using the price and product id from the row.
                if (!judgmentDate) {
                    PayOrderSql.delete(order.order)
                }
                // 查询订单支付状态
                checkOrderStatus(order.order.toString() , order.price.toString(), order.prodId.toString())
            }
            // Logged once after the loop, and only when stored orders were found.
            Log.d("GMPAY", "Start to query the order")
        }
    }

}
