/*
 * Robolectric tests drive SDKConfigure through pre-initialisation, argument checks, server
 * authentication, the OAID callback and its timed fallback, and the statistics queue, against the
 * SdkServer test server. The state involved is process-wide: the SDKConfigure singleton,
 * StatisManager, SDKConstant, HttpConstant and the recorded UMConfigure events. clean() resets the
 * parts that would otherwise leak from one test into the next. Delayed work is advanced by idling
 * the shadowed main looper. Background results are awaited with waitUntil and read from the Rec
 * recorder and from the requests SdkServer logged.
 */
package com.galravex.statistics

import android.os.Build
import android.os.Looper
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.galravex.apm.ApmModuleService
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.oaid.OaidHelper
import com.galravex.statistics.constant.StatisConstant
import com.galravex.statistics.listener.IInitCallback
import com.galravex.statistics.listener.InitError
import com.umeng.commonsdk.UMConfigure
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebSettings
import sdkserver.InitRoutes
import sdkserver.InitRoutes.SAMPLE_APP_ID
import sdkserver.SdkServer
import testsupport.ServerTest
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

class SDKConfigureTest : ServerTest() {
    /**
     * A getter, so each use reads SDKConfigure's current mInstance instead of a reference captured
     * when the test object was built.
     */
    private val cfg get() = SDKConfigure.mInstance
    /**
     * idleFor on this shadow moves the main looper's clock forward, so tasks that init posts with
     * a delay run on the test thread.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Records each callback in arrival order, as "code:msg" or "ok". The copy-on-write list lets
     * the test read it while a callback may still come from another thread.
     */
    class Rec : IInitCallback {
        val got = CopyOnWriteArrayList<String>()
        override fun initError(code: Int, msg: String) { got += "$code:$msg" }
        override fun initSuccess() { got += "ok" }
    }

    @Before
    fun clean() {
        // Cleared so the fallback test can see the flag go from false to true within its own run.
        cfg.mOaidCallBackDone = false
        cfg.loginService = null
        cfg.payService = null
        // With started false, events sent before StatisConstant.init() are held in pending rather
        // than posted.
        StatisManager.started = false
        StatisManager.pending.clear()
        StatisManager.roleInfo.clear()
        SDKConstant.IS_BOX = false
        UMConfigure.events.clear()
    }

    private fun preInit() {
        // Runs the androidx startup provider for this authority before preInit, so the startup
        // initializers it registers have already run when preInit reads its configuration.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ralvinix.cq.androidx-startup")
        cfg.preInit(app)
    }

    /** init with the sample app, then the authentication 600 ms later; returns what the callback got. */
    private fun init(appId: String = SAMPLE_APP_ID, key: String = InitRoutes.SAMPLE_SIGN_KEY): Rec {
        val rec = Rec()
        cfg.init(app, appId, key, "sample_channel", rec)
        // 600 ms of looper time lets the delayed authentication step start. waitUntil then covers
        // the network round trip and returns on the first recorded callback.
        looper.idleFor(Duration.ofMillis(600))
        waitUntil { rec.got.isNotEmpty() }
        return rec
    }

    /**
     * The statistics event requests the server received, keeping only those whose event parameter
     * matches name.
     */
    private fun events(name: String) = SdkServer.callsTo("/api/statis/event").filter { it.params["event"] == name }

    @Test
    fun preInitReadsSdkInfoAndRegisters() {
        // Blanked first, so the assertion below shows that preInit wrote this value rather than a
        // value left from before.
        HttpConstant.SDK_USER_PRIVACY = ""
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux")
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Counted before preInit, so the test can show that exactly one lifecycle observer was
        // added.
        val observers = registry.observerCount
        preInit()
        assertEquals(SAMPLE_APP_ID, HttpConstant.SDK_APPID)
        assertEquals(InitRoutes.SAMPLE_SIGN_KEY, HttpConstant.SDK_SHA1Key)
        assertEquals("sample_channel", HttpConstant.SDK_CHANNEL_ID)
        assertEquals("umeng", HttpConstant.SDK_TRIPARTITE)
        assertEquals("sample_sdksign", HttpConstant.SDK_PARAMS_SIGN)
        // agreement_time is not yet due, so the privacy URLs are read
        assertEquals("http://127.0.0.1/h5/user_privacy.html", HttpConstant.SDK_USER_PRIVACY)
        // The agent is form-URL-encoded: '/' becomes %2F, '(' becomes %28 and a space becomes '+'.
        assertEquals("Mozilla%2F5.0+%28Linux", SDKConstant.USER_AGENT)
        assertEquals(observers + 1, registry.observerCount)
        assertTrue(UMConfigure.events.contains("preInit:sample_umeng_key:sample_channel"))
        // box mode keeps the agent setUserAgent stored
        cfg.setIsBox(true)
        cfg.setUserAgent("Box UA/1")
        // A second preInit in box mode encodes the stored agent instead of the WebView default,
        // e.g. "Box UA/1" becomes "Box+UA%2F1".
        preInit()
        assertEquals("Box+UA%2F1", SDKConstant.USER_AGENT)
        cfg.setIsBox(false)
    }

    @Test
    fun initRejectsEmptyArguments() {
        // A sentinel: if any rejected call wrote the app id, this value would change.
        SDKConstant.SDK_APP_ID = "keep"
        val rec = Rec()
        cfg.init(app, "", "k", "c", rec)
        cfg.init(app, "a", "", "c", rec)
        cfg.init(app, "a", "k", "", rec)
        // Four seconds of looper time runs any delayed work. The test then sees one error per
        // call, in the order app id, key, channel, and sees that no request reached the server.
        looper.idleFor(Duration.ofSeconds(4))
        val errors = listOf(InitError.ARG_ERROR_APP_ID, InitError.ARG_ERROR_APP_KEY, InitError.ARG_ERROR_CHANNEL)
        assertEquals(errors.map { "${it.code}:${it.msg}" }, rec.got)
        assertEquals("keep", SDKConstant.SDK_APP_ID)
        assertTrue(SdkServer.calls.isEmpty())
    }

    @Test
    fun authenticationSuccessStartsModules() {
        // Grants for app 20002 with tracker 2 and netSampleRate 0.5, which the success path copies
        // into SDKConstant.USE_TRACKER and the APM service.
        InitRoutes.grants["20002"] = InitRoutes.defaultGrants("20002").apply {
            put("tracker", 2); put("netSampleRate", 0.5)
        }
        SdkServer.apps["20002"] = "key-20002" // another game than sdk_info's, signing with init's key
        preInit()
        assertEquals(listOf("ok"), init("20002", "key-20002").got)
        assertTrue(GMSDKUtil.inited)
        assertEquals(2, SDKConstant.USE_TRACKER)
        assertEquals(0.5, (SDKServiceUtil.getApmService() as ApmModuleService).netSampleRate, 0.0)
        assertEquals("sts-id-20002", SDKConstant.ALIYUN_ACCESS_KEY_ID)
        // assertSame shows that the configure object holds the very service instances
        // SDKServiceUtil hands out.
        assertSame(SDKServiceUtil.getLoginService(), cfg.loginService)
        assertSame(SDKServiceUtil.getPayService(), cfg.payService)
        assertTrue(UMConfigure.events.any { it.startsWith("init:sample_umeng_key:sample_channel") })
        // a second init returns at once
        val again = Rec()
        cfg.init(app, "20002", "key-20002", "sample_channel", again)
        looper.idleFor(Duration.ofSeconds(4))
        Thread.sleep(200)
        // The sleep and then the idle give background work time to post back before the test
        // checks that nothing arrived.
        looper.idle()
        assertTrue(again.got.isEmpty())
        assertEquals(1, SdkServer.callsTo("/api/sdk/init").size)
        // With login granted, no failopen_login event is sent.
        assertTrue(events("failopen_login").isEmpty())
    }

    @Test
    fun authenticationFailures() {
        preInit()
        // Server error codes and messages reach the callback unchanged, as code:msg, for an
        // unknown app id and for a request signed with the wrong key.
        assertEquals(listOf("40001:app_id不存在: 999"), init("999").got)
        assertEquals(listOf("40002:签名错误"), init(key = "other-key").got)
        // With the server route's clock skew set to 3600, init reports 20046.
        InitRoutes.clockSkew = 3600
        assertEquals(listOf("20046:您的设备系统时间异常，请更正后重新进入游戏！"), init().got)
        InitRoutes.clockSkew = 0
        // With InitRoutes.withoutData set, the callback gets 301 with RULE_FAIL_RESPONSE_DATA's
        // message.
        InitRoutes.withoutData = true
        assertEquals(listOf("301:${InitError.RULE_FAIL_RESPONSE_DATA.msg}"), init().got)
        // None of the failures marks GMSDKUtil as inited.
        assertFalse(GMSDKUtil.inited)
    }

    @Test
    fun oaidCallbackReportsDeviceStart() {
        preInit()
        // The looper is not idled here, so the OAID answer below arrives before the delayed
        // authentication runs.
        cfg.init(app, SAMPLE_APP_ID, InitRoutes.SAMPLE_SIGN_KEY, "sample_channel", Rec())
        OaidHelper.getInstance(app).getSelfOaid() // the OAID provider answers
        looper.idle()
        assertTrue(events("device_start").isEmpty()) // queued until the statistics start
        // After the 600 ms step the statistics start. The held device_start is sent together with
        // an oaid_error event whose error field equals SDKConstant.OAID_ERROR.
        looper.idleFor(Duration.ofMillis(600))
        waitUntil { events("device_start").isNotEmpty() && events("oaid_error").isNotEmpty() }
        val error = JSONObject(events("oaid_error")[0].params["params"]!!).getString("error")
        assertEquals(SDKConstant.OAID_ERROR, error)
        looper.idleFor(Duration.ofSeconds(3)) // the 3 s fallback sees the answer and does nothing
        Thread.sleep(200)
        looper.idle()
        // A single device_start shows that the fallback did not report the device a second time.
        assertEquals(1, events("device_start").size)
    }

    @Test
    fun oaidFallbackMakesSelfId() {
        preInit()
        assertEquals(listOf("ok"), init().got)
        // No OAID answer is given in this test, so the flag is still false after a successful
        // init.
        assertFalse(cfg.mOaidCallBackDone)
        // With init's 600 ms this makes 3100 ms of looper time, past the 3 s fallback. The
        // fallback then sets the flag and sends device_start.
        looper.idleFor(Duration.ofMillis(2500))
        assertTrue(cfg.mOaidCallBackDone)
        waitUntil { events("device_start").isNotEmpty() }
    }

    @Test
    fun statisticsEvents() {
        StatisManager.roleInfo["role_id"] = "r1"
        StatisManager.setOnEvent("early", mapOf("k" to "v"))
        Thread.sleep(200)
        // After 200 ms the event has still not been posted, because the statistics have not
        // started.
        assertTrue(events("early").isEmpty())
        // Starting the statistics flushes the held event. The post carries the params as JSON, the
        // role_id set earlier, and model and device_id.
        StatisConstant.init()
        waitUntil { events("early").isNotEmpty() }
        val p = events("early")[0].params
        assertEquals("v", JSONObject(p["params"]!!).getString("k"))
        assertEquals("r1", p["role_id"])
        assertEquals(Build.MODEL, p["model"])
        assertEquals(DeviceInfoConstant.ID, p["device_id"])
        // login not granted: "failopen_login", and no login module
        InitRoutes.grants[SAMPLE_APP_ID] = InitRoutes.defaultGrants(SAMPLE_APP_ID).apply { put("login", 0) }
        preInit()
        assertEquals(listOf("ok"), init().got)
        waitUntil { events("failopen_login").isNotEmpty() }
        // loginService stays null when the grant has login 0.
        assertNull(cfg.loginService)
    }
}
