/*
 * Configures and starts the SDK in two phases through one shared instance. preInit runs first: it
 * stores the application context, reads settings from a bundled asset into HttpConstant, registers
 * a process lifecycle observer and pre-initialises the tripartite and APM modules. init then
 * checks the caller's credentials, starts OAID retrieval and schedules two main-thread handler
 * messages. The first message sends the appraisal request, whose response fills SDKConstant, sets
 * GMSDKUtil.inited and decides which login, pay and tripartite modules to start before the
 * IInitCallback is told the outcome. The Activity lifecycle methods only forward to the login
 * module once it exists.
 */
package com.galravex.statistics

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.webkit.WebSettings
import androidx.lifecycle.ProcessLifecycleOwner
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.ApmModuleInterface
import com.galravex.lib.authentication.LoginModuleInterface
import com.galravex.lib.authentication.PayModuleInterface
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.authentication.TripartiteModuleInterface
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.oaid.OaidHelper
import com.galravex.lib.util.GMAppUtil
import com.galravex.lib.util.GMConfigureUtil
import com.galravex.lib.util.GMPrivacyUtils
import com.galravex.lib.util.TimeUtils
import com.galravex.lib.util.deviceutils.SystemInfoUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.bean.SdkAppraisalBean
import com.galravex.statistics.constant.StatisConstant
import com.galravex.statistics.listener.IInitCallback
import com.galravex.statistics.listener.InitError
import com.galravex.statistics.listener.ProcessLifecycleObserver
import com.galravex.statistics.request.SDKAppraisalRequest
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject

class SDKConfigure {
    private var apmService: ApmModuleInterface? = null
    private var tripartiteService: TripartiteModuleInterface? = null
    /**
     * Stays null until an appraisal response with login == 1 loads it, so onResume and onPause do
     * nothing before then.
     */
    var loginService: LoginModuleInterface? = null
    var payService: PayModuleInterface? = null
    private val TAG = SDKConstant.SDK_TAG
    /**
     * Kept only once init's argument checks pass, so appraisal results always go to the callback
     * from the latest accepted init call.
     */
    private var mInitCallback: IInitCallback? = null
    private val HANDLER_MSG_RULE = 0
    private val HANDLER_MSG_OAID_NOT_BACK = 1
    /**
     * Set by the OAID callback and read by the 3000 ms timeout message to decide whether the
     * fallback lookup is needed.
     */
    var mOaidCallBackDone = false
    /**
     * Asset name read by initConfigureInfo; if the asset is missing or empty, no HttpConstant
     * fields are set from it.
     */
    private val filePath = "sdk_info.txt"

    private val SYSTEM_DATE_ERROR = "您的设备系统时间异常，请更正后重新进入游戏！"

    companion object {
        /**
         * Built once on first access of mInstance, under a lock, so concurrent first callers get
         * the same object.
         */
        private val mInstanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SDKConfigure() }
        val mInstance: SDKConfigure
            get() = mInstanceDelegate.value
    }

    /**
     * Expected on the main thread, because it adds a ProcessLifecycleOwner observer, which
     * androidx only allows there.
     */
    fun preInit(context: Context) {
        SDKContextHolder.setApplicationContext(context)
        // setIsBox must be called before preInit to skip reading the WebView default user agent.
        if (!SDKConstant.IS_BOX) {
            // URL-encoding turns spaces into '+' and slashes into %2F, so "Mozilla/5.0 (Linux"
            // becomes "Mozilla%2F5.0+%28Linux".
            val encode = URLEncoder.encode(
                WebSettings.getDefaultUserAgent(context),
                StandardCharsets.UTF_8.name()
            )
            SDKConstant.USER_AGENT = encode
        }
        HttpRequestHelper.init()
        // Its Boolean result is ignored here. A malformed JSON asset throws from JSONObject and is
        // not caught in preInit.
        initConfigureInfo(context)
        // 隐私协议链接在隐私弹窗打开前请求
        GMPrivacyUtils.getPrivacyInfo()
        applicationOnCreate()
        tripartiteService = SDKServiceUtil.getTripartiteService()
        tripartiteService?.tripartitePreInit(context)
        apmService = SDKServiceUtil.getApmService()
        apmService?.apmModulePreInit()
    }

    /**
     * Nothing in the SDK is marked initialised here. That happens only after a successful
     * appraisal response, so repeated calls before then run the whole sequence again.
     */
    fun init(
        context: Context,
        app_id: String,
        app_key: String,
        channel: String,
        callback: IInitCallback
    ) {
        try {
            // Once initialised, later calls return without invoking the callback at all.
            if (GMSDKUtil.inited) return

            GMLogUtils.checkLogFile()
            GMLogUtils.writeLog("init")
            // Arguments are checked in the order app_id, app_key, channel. The first empty one
            // reports its own error code and stops, without storing the callback or any value.
            if (app_id.isEmpty()) {
                Log.e(TAG, "初始化失败，app_id为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_APP_ID.code}")
                callback.initError(
                    InitError.ARG_ERROR_APP_ID.code, InitError.ARG_ERROR_APP_ID.msg
                )
                return
            }
            if (app_key.isEmpty()) {
                Log.e(TAG, "初始化失败，app_key为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_APP_KEY.code}")
                callback.initError(
                    InitError.ARG_ERROR_APP_KEY.code, InitError.ARG_ERROR_APP_KEY.msg
                )
                return
            }
            if (channel.isEmpty()) {
                Log.e(TAG, "初始化失败，channel为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_CHANNEL.code}")
                callback.initError(
                    InitError.ARG_ERROR_CHANNEL.code, InitError.ARG_ERROR_CHANNEL.msg
                )
                return
            }
            mInitCallback = callback
            SDKConstant.SDK_APP_KEY = app_key
            SDKConstant.SDK_APP_ID = app_id
            SDKConstant.SDK_CHANNEL = channel
            SDKContextHolder.setSDKContext(context)
            DeviceInfoConstant.initDeviceInfo(context)
            // The lambda can run after the timeout fallback has already started. dealOaidBack is
            // posted to the main-thread handler so it runs in order with the handler messages.
            OaidHelper.getInstance(context).setOaidGotCallback {
                mOaidCallBackDone = true
                Log.i("OaidHelper", "OaidGotCallback,oaid=$it")
                GMLogUtils.writeLog("OaidGotCallback,$it")
                DeviceInfoConstant.getDeviceId(context)
                mHandler.post {
                    dealOaidBack()
                }
            }
            SystemInfoUtils.OAIDInit(context)
            // The appraisal request is delayed 600 ms. The OAID fallback is scheduled at 3000 ms
            // and is skipped if the OAID callback has fired by then.
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_RULE, 600)
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_OAID_NOT_BACK, 3000)
        } catch (e: Exception) {
            e.printStackTrace()
            GMLogUtils.writeLog("init fail,${InitError.EXCEPTION.code},${e.message}")
            callback.initError(
                InitError.EXCEPTION.code, InitError.EXCEPTION.msg
            )
        }
    }

    private fun dealOaidBack() {
        StatisConstant.onDeviceStart()
        StatisConstant.oaidError()
    }

    /**
     * Created with the main Looper, so both message cases, and the requests they start, are
     * triggered from the main thread.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                HANDLER_MSG_RULE -> {
                    DeviceInfoConstant.getDeviceId(SDKContextHolder.getContext())
                    authentication()
                }

                HANDLER_MSG_OAID_NOT_BACK -> {
                    // Returns early if the OAID callback has already run, so getSelfOaid is called
                    // only when the callback has not arrived within 3000 ms.
                    if (mOaidCallBackDone) return

                    Log.i("OaidHelper", "msa sdk长时间未回调或异常")
                    OaidHelper.getInstance(SDKContextHolder.getContext()).getSelfOaid()
                }
            }
        }
    }

    private fun authentication() {
        // Repeated init calls before success each queue a HANDLER_MSG_RULE message. Clearing the
        // queue here stops pending duplicates from sending further requests.
        mHandler.removeMessages(HANDLER_MSG_RULE)
        // The body is an empty map; the request class supplies whatever parameters it needs.
        val map: MutableMap<String, Any> = LinkedHashMap()
        val sdkAppraisalRequest = SDKAppraisalRequest()
        sdkAppraisalRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<SdkAppraisalBean>>() {
                override fun onRequestSuccess(data: ResponseBean<SdkAppraisalBean>?) {
                    // A null response and a response without data report different error codes, so
                    // callers can tell the two cases apart.
                    if (data == null) {
                        Log.e(
                            TAG,
                            "sdk鉴权失败,${InitError.RULE_FAIL_RESPONSE.code},${InitError.RULE_FAIL_RESPONSE.msg}"
                        )
                        GMLogUtils.writeLog("init sdkRule fail,${InitError.RULE_FAIL_RESPONSE.code}")
                        mInitCallback?.initError(
                            InitError.RULE_FAIL_RESPONSE.code, InitError.RULE_FAIL_RESPONSE.msg
                        )
                        return
                    }
                    val authData = data.data
                    if (authData == null) {
                        Log.e(
                            TAG,
                            "sdk鉴权失败,${InitError.RULE_FAIL_RESPONSE_DATA.code},${InitError.RULE_FAIL_RESPONSE_DATA.msg}"
                        )
                        GMLogUtils.writeLog("init sdkRule fail,${InitError.RULE_FAIL_RESPONSE_DATA.code}")
                        mInitCallback?.initError(
                            InitError.RULE_FAIL_RESPONSE_DATA.code,
                            InitError.RULE_FAIL_RESPONSE_DATA.msg
                        )
                        return
                    }
                    GMLogUtils.sdkLog("sdk鉴权成功")
                    val statistical = authData.statistical
                    val login = authData.login
                    val pay = authData.pay
                    val tripartite = authData.tripartite
                    val tracker = authData.tracker
                    val netSampleRate = authData.netSampleRate
                    val vip_level = authData.vip_level
                    val crash = authData.crash
                    //阿里sls信息
                    val stsToken = authData.stsToken
                    // If stsToken is null, each value becomes the literal string "null" through
                    // the nullable toString.
                    SDKConstant.ALIYUN_ACCESS_KEY_ID = stsToken?.accessKeyId.toString()
                    SDKConstant.ALIYUN_ACCESS_KEY_SECRET = stsToken?.accessKeySecret.toString()
                    SDKConstant.ALIYUN_SECURITY_TOKEN = stsToken?.securityToken.toString()
                    SDKConstant.ALIYUN_LOGSTORE = stsToken?.logstore.toString()
                    SDKConstant.ALIYUN_PROJECT = stsToken?.project.toString()
                    SDKConstant.ALIYUN_ENDPOINT = stsToken?.endpoint.toString()
                    SDKConstant.ALIYUN_EXPIRATION = stsToken?.expiration.toString()
                    HttpConstant.statisticsUrl =
                        "https://" + SDKConstant.ALIYUN_PROJECT + "." + SDKConstant.ALIYUN_ENDPOINT
                    // Set before the modules start, so any init call made from module startup or
                    // from initSuccess returns early.
                    GMSDKUtil.inited = true
                    StatisConstant.init()
                    //登录SDK
                    if (login == 1) {
                        loginService = SDKServiceUtil.getLoginService()
                        loginService?.loginModuleInit(
                            SDKContextHolder.getContext(), login
                        )
                    } else {
                        StatisManager.setOnEvent("failopen_login")
                    }
                    //支付SDK
                    if (pay == 1) {
                        payService = SDKServiceUtil.getPayService()
                        payService?.payModuleInit(
                            SDKContextHolder.getContext(), pay
                        )
                    }
                    if (tripartite == 1) {
                        tripartiteService = SDKServiceUtil.getTripartiteService()
                        tripartiteService?.tripartiteModuleInit(
                            SDKContextHolder.getContext(), tripartite
                        )
                    }
                    // The APM module starts on every successful appraisal. tracker, netSampleRate
                    // and crash are passed through unchecked.
                    apmService = SDKServiceUtil.getApmService()
                    apmService?.apmModuleInit(
                        SDKContextHolder.getContext(), tracker, netSampleRate, crash
                    )
                    GMLogUtils.writeLog("init sdkRule suc,${data.code},${data.msg},$statistical,$login,$pay,$tripartite,$tracker,$netSampleRate,$vip_level,$crash")
                    // Success is reported only after every enabled module has been given its init
                    // call.
                    mInitCallback?.initSuccess()
                }

                override fun onRequestDefeat(data: ResponseBean<*>) {
                    Log.e(TAG, "sdk鉴权失败，${data.msg}")
                    GMLogUtils.writeLog("init sdkRule fail,${data}")
                    // Code 20046 has its message replaced with SYSTEM_DATE_ERROR before the
                    // callback. All other failures pass the server's code and message through
                    // unchanged.
                    if (20046 == data.code) data.msg = SYSTEM_DATE_ERROR
                    mInitCallback?.initError(data.code, data.msg)
                }
            })
        sdkAppraisalRequest.sendPostJsonRequest(map)
    }

    fun onCreate() {
        // Do nothing
    }

    fun onStart() {
        // Do nothing
    }

    /**
     * Forwards only when the login module was loaded by a successful appraisal; otherwise the safe
     * call makes it a no-op.
     */
    fun onResume(activity: Activity) {
        loginService?.onResume(activity)
    }

    fun onPause() {
        loginService?.onPause()
    }

    fun onStop() {
        // Do nothing
    }

    fun onDestroy() {
        // Do nothing
    }

    fun openLog(isLog: Boolean) {
        SDKConstant.IS_LOG = isLog
    }

    fun setLaunchLogModel(launchLogModel: Boolean) {
        HttpConstant.LAUNCH_MODEL = launchLogModel
    }

    @Throws(UnsupportedEncodingException::class)
    fun setUserAgent(ua: String) {
        val userAgent = URLEncoder.encode(ua, StandardCharsets.UTF_8.name())
        SDKConstant.USER_AGENT = userAgent
    }

    fun setIsBox(isBox: Boolean) {
        SDKConstant.IS_BOX = isBox
    }

    /**
     * Returns false when the asset is missing or empty, or when app_id or sign_key is missing.
     * Every other field read before that check has already been written to HttpConstant.
     */
    private fun initConfigureInfo(context: Context): Boolean {
        HttpConstant.SDK_PACK_NAME = GMAppUtil.getAppName(context)
        val info = GMConfigureUtil.getAssetsString(context, filePath)
        if (info == null || info.isEmpty()) return false
        val json = JSONObject(info)
        HttpConstant.SDK_CHANNEL_ID = GMConfigureUtil.getSdkInfo(json, "channel")
        HttpConstant.SDK_APPID = GMConfigureUtil.getSdkInfo(json, "app_id")
        HttpConstant.SDK_SHA1Key = GMConfigureUtil.getSdkInfo(json, "sign_key")
        HttpConstant.SDK_PROMOTE_ID = GMConfigureUtil.getSdkInfo(json, "promote_id")
        HttpConstant.SDK_GAME_ID = GMConfigureUtil.getSdkInfo(json, "game_id")
        HttpConstant.SDK_JL_KEY = GMConfigureUtil.getSdkInfo(json, "jl_appkey")
        HttpConstant.SDK_JL_CHANNEL = GMConfigureUtil.getSdkInfo(json, "jl_channel")
        //广点通
        HttpConstant.SDK_GDT_ID = GMConfigureUtil.getSdkInfo(json, "gdt_userActionSetId")
        HttpConstant.SDK_GDT_KEY = GMConfigureUtil.getSdkInfo(json, "gdt_appSecretKey")
        //快手
        HttpConstant.SDK_KS_KEY = GMConfigureUtil.getSdkInfo(json, "ks_appId")
        HttpConstant.SDK_KS_NAME = GMConfigureUtil.getSdkInfo(json, "ks_appName")
        HttpConstant.SDK_KS_CHANNEL = GMConfigureUtil.getSdkInfo(json, "ks_appChannel")
        //友盟
        HttpConstant.SDK_UM_KEY = GMConfigureUtil.getSdkInfo(json, "umeng_appkey")
        HttpConstant.SDK_UM_CHANNEL = GMConfigureUtil.getSdkInfo(json, "umeng_channel")
        HttpConstant.SDK_RY_KEY = GMConfigureUtil.getSdkInfo(json, "ry_appkey")
        HttpConstant.SDK_RY_CHANNEL = GMConfigureUtil.getSdkInfo(json, "ry_appname")
        HttpConstant.SDK_TRIPARTITE = GMConfigureUtil.getSdkInfo(json, "tripartite_channel")
        //协议时间
        HttpConstant.SDK_AGREEMENT_TIME = GMConfigureUtil.getSdkInfo(json, "agreement_time")
        val agreementTime = HttpConstant.SDK_AGREEMENT_TIME
        // The four privacy fields are read only when agreement_time is empty or
        // TimeUtils.comparisonDate returns false. Otherwise they keep whatever values they already
        // had.
        if (agreementTime.isNullOrEmpty() || !TimeUtils.comparisonDate(agreementTime)) {
            HttpConstant.SDK_USER_PRIVACY = GMConfigureUtil.getSdkInfo(json, "user_privacy")
            HttpConstant.SDK_RESIGN_PRIVACY = GMConfigureUtil.getSdkInfo(json, "user_resign_privacy")
            HttpConstant.SDK_CHILDREN_PRIVACY = GMConfigureUtil.getSdkInfo(json, "children_privacy")
            HttpConstant.SDK_SHARE_LIST = GMConfigureUtil.getSdkInfo(json, "third_list_privacy")
        }

        HttpConstant.SDK_READ_IMEI = GMConfigureUtil.getSdkInfo(json, "read_IMEI")
        HttpConstant.SDK_PARAMS_SIGN = GMConfigureUtil.getSdkInfo(json, "sdksign")
        // This check runs after all other fields are assigned, so a false return does not undo
        // those assignments.
        if (HttpConstant.SDK_APPID.isNullOrEmpty() || HttpConstant.SDK_SHA1Key.isNullOrEmpty()) {
            Log.e(TAG, "APPID或者APPKEY为空")
            return false
        }
        return true
    }

    private fun applicationOnCreate() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val processLifecycleObserver = ProcessLifecycleObserver()
        // Three empty lambdas are injected before the observer is added to the process-wide
        // lifecycle.
        processLifecycleObserver.inject(
            {}, {}, {}
        )
        lifecycle.addObserver(processLifecycleObserver)
    }

    fun getSDKVersionName(): String {
        // A fixed string returned as-is; it is not read from build configuration.
        return "1.3.2"
    }
}
