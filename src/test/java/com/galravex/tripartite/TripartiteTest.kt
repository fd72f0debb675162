/*
 * Robolectric tests for TripartiteSdkManager and TripartiteModuleService, which pass game events
 * to the third-party channel named by HttpConstant.SDK_TRIPARTITE. Each channel's library is
 * observed through its static event list: GDTAction, UMConfigure, MobclickAgent, Tracking,
 * KsSdkClient and DefaultAppLogHolder. clear() runs before and after every test. It deletes
 * locally stored pay orders, blanks the channel and calls tripartiteSdkInit(0). The pay tests
 * combine the local PayOrderSql table with order state on PayRoutes to check how pending orders
 * are settled when the manager initialises.
 */
package com.galravex.tripartite

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.statistics.constant.StatisConstant
import com.qq.gdt.action.GDTAction
import com.reyun.tracking.sdk.Tracking
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import ksmonitor.sdk.report.core.GameDurationHelper
import ksmonitor.sdk.report.core.KsSdkClient
import ksmonitor.sdk.report.core.KsSdkCommon
import ksmonitor.sdk.report.net.KsHttpRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import sdk.init.TiktokSdkManager
import sdkserver.PayRoutes
import sdkserver.SdkServer
import sdkserver.TripartiteRoutes
import testsupport.ServerTest
import thirdparty.applog.core.DefaultAppLogHolder
import thirdparty.tripartite.sdk.user.TiktokUserState
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class TripartiteTest : ServerTest() {
    private val m = TripartiteSdkManager
    /**
     * Built lazily, so tests that never touch an Activity do not create one. setup() moves the
     * activity through create, start and resume.
     */
    private val act by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() {
        // Calling clear() here as well as after each test also removes state left by whatever ran
        // before this class.
        clear()
        // Every channel starts with a non-empty key and channel. Tests blank single values to show
        // that a channel then stays silent.
        HttpConstant.SDK_JL_KEY = "jl1"; HttpConstant.SDK_JL_CHANNEL = "jlc"
        HttpConstant.SDK_KS_KEY = "k1"; HttpConstant.SDK_KS_NAME = "kn"; HttpConstant.SDK_KS_CHANNEL = "kc"
        HttpConstant.SDK_GDT_ID = "g1"; HttpConstant.SDK_GDT_KEY = "gk"
        HttpConstant.SDK_UM_KEY = "u1"; HttpConstant.SDK_UM_CHANNEL = "uc"
        HttpConstant.SDK_RY_KEY = "r1"; HttpConstant.SDK_RY_CHANNEL = "rc"
        listOf(UMConfigure.events, MobclickAgent.events, GDTAction.events, Tracking.events, KsSdkClient.events,
            KsHttpRequest.requests, DefaultAppLogHolder.events).forEach { it.clear() }
        // The libraries' one-time init flags are reset, so each test sees a first initialisation.
        KsSdkClient.Holder.INSTANCE.instance.initialized = false
        KsSdkCommon.channelLoaded = false
        DefaultAppLogHolder.sInitlized = false
    }

    @After
    fun clear() {
        // Deletes each stored pending order. A null result from query() skips the loop.
        PayOrderSql.query()?.forEach { PayOrderSql.delete(it.order) }
        HttpConstant.SDK_TRIPARTITE = ""
        HttpConstant.LAUNCH_MODEL = false
        m.tripartiteSdkInit(0)
    }

    /**
     * Sets the channel and runs the module init with type 1, the type after which reports reach
     * the channel library.
     */
    private fun start(channel: String, context: Context = act) {
        HttpConstant.SDK_TRIPARTITE = channel
        TripartiteModuleService().tripartiteModuleInit(context, 1)
    }

    /**
     * Calls every reporting method once, so a test can show that none of them reached a channel.
     */
    private fun reportAll() {
        m.onCreateRole("r1", "hero"); m.onUpdateLevel(5); m.onLogin("phone", "u9"); m.onRegister("phone", "u9")
        m.onCustomEvents("lv", JSONObject()); m.onOrderSubmit("t", "gems", "o1", 6)
        m.onPaySubmit("t", "gems", "p1", "o1", "x", 6); m.onResume(act); m.onPause(act); m.onExit()
    }

    /**
     * Creates a server order priced 6 for "gems". A non-null payWay also marks it paid with that
     * pay way. Null leaves it unpaid.
     */
    private fun serverOrder(no: String, payWay: Int?) {
        PayRoutes.orders[no] = PayRoutes.Order(no, mapOf("price" to "6", "props_name" to "gems"))
        if (payWay != null) PayRoutes.markPaid(no, payWay)
    }

    private fun ids() = PayOrderSql.query()!!.map { it.order }
    private fun purchases() = GDTAction.events.filter { it.startsWith("onPurchase") }
    /**
     * The params JSON of the first posted statistics event with this name, or null if none was
     * posted.
     */
    private fun statis(event: String) = SdkServer.callsTo("/api/statis/event").firstOrNull { it.params["event"] == event }
        ?.let { JSONObject(it.params["params"]!!) }

    @Test
    fun moduleInitType1OpensTheGateOtherTypesLeaveItShut() {
        HttpConstant.SDK_TRIPARTITE = "gdt"
        // Type 2: afterwards no report reaches GDTAction, and the SDK logs the message checked
        // below under SDK_TAG.
        TripartiteModuleService().tripartiteModuleInit(act, 2)
        reportAll()
        assertTrue(GDTAction.events.isEmpty())
        assertTrue(ShadowLog.getLogsForTag(SDKConstant.SDK_TAG).any { it.msg.contains("没有权限") })
        // A type 1 init then initialises GDTAction with id g1 and logs START_APP.
        start("gdt")
        assertEquals(listOf("init:g1", "logAction:START_APP"), GDTAction.events)
    }

    @Test
    fun pendingOrdersAreCheckedAtInit() {
        // Three local pending orders priced 6, with product ids p1 to p3.
        listOf("o1" to "p1", "o2" to "p2", "o3" to "p3").forEach { PayOrderSql.insert(it.first, "6", it.second) }
        // o3's stored time is set to a past date directly in SQLite. o3 has no server order and
        // still ends up deleted.
        android.database.sqlite.SQLiteDatabase.openDatabase(app.getDatabasePath("gm_pay_order.db").path, null, 0)
            .use { it.execSQL("UPDATE pay_order SET time = ? WHERE order_no = ?", arrayOf("2020-01-01 00:00:00", "o3")) }
        // o1 is paid with pay way 22, o2 exists but is unpaid, and o3 is unknown to the server.
        serverOrder("o1", 22); serverOrder("o2", null)
        start("gdt")
        // Only the unpaid o2 stays in the local table, and o1 yields the one purchase report.
        waitUntil { ids() == listOf("o2") && purchases().isNotEmpty() }
        // In the report, price 6 appears as 600, and pay way 22 appears as its label.
        assertEquals(listOf("onPurchase:gems:gems:p1:1:支付宝:CNY:600:true"), purchases())
        // A postback is sent for all three orders, including the unpaid o2 and the unknown o3.
        waitUntil { SdkServer.callsTo("/api/pay/postback").map { it.params["order_no"] }.toSet() == setOf("o1", "o2", "o3") }
        // Paid without the amount, then paid without a report: both deleted, the channel still set.
        TripartiteRoutes.postbackMoney = false
        PayOrderSql.insert("o5", "6", "p5"); serverOrder("o5", 6)
        // Re-initialising with type 1 runs the pending-order check again on the newly inserted o5.
        m.tripartiteSdkInit(1)
        waitUntil { ids() == listOf("o2") && purchases().size == 2 }
        // Without the amount in the postback answer, the purchase is reported with 0 and pay way
        // 6's label.
        assertEquals("onPurchase:gems:gems:p5:1:微信:CNY:0:true", purchases()[1])
        // With no postback answer, o6 is still deleted, no third purchase is reported, and
        // payment_channel holds the label asserted below.
        TripartiteRoutes.postback = false
        PayOrderSql.insert("o6", "6", "p6"); serverOrder("o6", 12)
        m.tripartiteSdkInit(1)
        waitUntil { ids() == listOf("o2") }
        assertEquals(2, purchases().size)
        assertEquals("花呗", m.payment_channel)
    }

    @Test
    fun tiktokInitChecksKeysInitializesOnceStartsEachTimeAndReportsIds() {
        HttpConstant.SDK_TRIPARTITE = "tiktok"
        // Three init attempts that must do nothing: an empty JL key, an empty JL channel, and a
        // channel other than tiktok.
        HttpConstant.SDK_JL_KEY = ""; TiktokSdkManager.init(act, true)
        HttpConstant.SDK_JL_KEY = "jl1"; HttpConstant.SDK_JL_CHANNEL = ""; TiktokSdkManager.init(act, true)
        HttpConstant.SDK_JL_CHANNEL = "jlc"; HttpConstant.SDK_TRIPARTITE = "gdt"; TiktokSdkManager.init(act, true)
        assertTrue(DefaultAppLogHolder.events.isEmpty())
        // With the statistics started and LAUNCH_MODEL on, the tiktok start also posts a
        // tiktokEvent_Init statistics event.
        StatisConstant.init()
        HttpConstant.LAUNCH_MODEL = true
        start("tiktok"); start("tiktok")
        // Across two starts, setEnabled:false and start happen each time, but init with jl1, jlc
        // and applog_stats happens once. Report calls are filtered out of the comparison.
        assertEquals(listOf("setEnabled:false", "init:jl1:jlc:applog_stats", "start", "setEnabled:false", "start"),
            DefaultAppLogHolder.events.filter { !it.startsWith("report") })
        waitUntil { statis("tiktokEvent_Init") != null }
        // The event's tiktok_did is the device id of DefaultAppLogHolder.core.
        assertEquals(DefaultAppLogHolder.core.did, statis("tiktokEvent_Init")!!.getString("tiktok_did"))
    }

    @Test
    fun kuaishouClientIsSetUpOnceAndActiveIsSentOnEachInit() {
        start("kuaishou"); start("kuaishou")
        val c = KsSdkClient.Holder.INSTANCE.instance
        // The client takes its app id, name and channel from SDK_KS_KEY, SDK_KS_NAME and
        // SDK_KS_CHANNEL.
        assertEquals(listOf("k1", "kn", "kc"), listOf(c.appId, c.appName, c.channel))
        // One KsHttpRequest across two starts shows the setup ran once. EVENT_ACTIVE is still sent
        // on each start, so twice.
        assertEquals(1, KsHttpRequest.requests.size)
        assertEquals(2, KsSdkClient.events.count { it == "sendEvent:EVENT_ACTIVE" })
    }

    @Test
    fun umengGdtReyunInit() {
        // Pre-init under gdt adds nothing to UMConfigure. Under umeng it records preInit with key
        // u1 and channel uc.
        HttpConstant.SDK_TRIPARTITE = "gdt"; TripartiteModuleService().tripartitePreInit(app)
        HttpConstant.SDK_TRIPARTITE = "umeng"; TripartiteModuleService().tripartitePreInit(app)
        // The umeng start then submits the policy grant, turns logging on, and calls init with u1,
        // uc and 1.
        start("umeng")
        assertEquals(listOf("preInit:u1:uc", "submitPolicyGrantResult:true", "setLogEnabled:true", "init:u1:uc:1"),
            UMConfigure.events)
        start("gdt")
        assertEquals(listOf("init:g1", "logAction:START_APP"), GDTAction.events)
        // reyun turns debug mode on, then calls init with r1 and rc.
        start("reyun")
        assertEquals(listOf("setDebugMode:true", "init:r1:rc"), Tracking.events)
    }

    @Test
    fun humeAndApkChannelsLandInHttpConstant() {
        // A zip whose archive comment is apk_ch and which contains assets/hume_channel.json with
        // hume_channel_id hume1.
        val apk = File(app.cacheDir, "base.apk")
        ZipOutputStream(apk.outputStream()).use {
            it.setComment("apk_ch")
            it.putNextEntry(ZipEntry("assets/hume_channel.json"))
            it.write("""{"hume_channel_id":"hume1"}""".toByteArray())
        }
        // The AssetManager is made by reflection, because its constructor and addAssetPath are
        // hidden platform API.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        // Both the assets and sourceDir of this context point at the zip, so the hume reader and
        // the archive-comment reader both see it.
        val ctx = object : ContextWrapper(app) {
            override fun getAssets() = assets
            override fun getApplicationInfo() = ApplicationInfo(app.applicationInfo).apply { sourceDir = apk.path }
        }
        start("none", ctx)
        // hume_channel_id lands in SDK_PROMOTE_INFO, and the archive comment lands in
        // SDK_PROMOTE_KS.
        assertEquals(listOf("hume1", "apk_ch"), listOf(HttpConstant.SDK_PROMOTE_INFO, HttpConstant.SDK_PROMOTE_KS))
        start("none", app) // no hume config: ""; the APK channel is read once
        assertEquals(listOf("", "apk_ch"), listOf(HttpConstant.SDK_PROMOTE_INFO, HttpConstant.SDK_PROMOTE_KS))
    }

    @Test
    fun onCreateRole() {
        start("gdt"); m.onCreateRole("r1", "hero")
        assertEquals("onCreateRole:hero", GDTAction.events.last())
    }

    @Test
    fun onUpdateLevel() {
        start("kuaishou"); m.onUpdateLevel(5)
        // On kuaishou, a level change is sent as EVENT_GAME_UPGRADE_ROLE with level=5.
        assertEquals("sendEvent:EVENT_GAME_UPGRADE_ROLE:level=5", KsSdkClient.events.last())
    }

    @Test
    fun onLogin() {
        start("umeng"); m.onLogin("phone", "u9")
        // On umeng, login sends __login with the user id. The same call also stores the id in
        // TiktokUserState.
        assertEquals(listOf("onEvent:__login:{userid=u9}"), MobclickAgent.events)
        assertEquals("u9", TiktokUserState.userId)
    }

    @Test
    fun onRegister() {
        start("tiktok"); m.onRegister("phone", "u9")
        // Register becomes a game event carrying the method and is_success yes, followed by 1.
        assertEquals("reportGameEvent:register:{\"method\":\"phone\",\"is_success\":\"yes\"}:1",
            DefaultAppLogHolder.events.last())
    }

    @Test
    fun onCustomEventsWithItsLaunchModeMirror() {
        StatisConstant.init()
        // With the statistics started and LAUNCH_MODEL on, the reyun custom event is also posted
        // as ryEvent_onCustomEvents, with the action name in ry_actionName.
        HttpConstant.LAUNCH_MODEL = true
        start("reyun"); m.onCustomEvents("lv", JSONObject().put("a", 1))
        assertEquals("setEvent:lv:{a=1}", Tracking.events.last())
        waitUntil { statis("ryEvent_onCustomEvents") != null }
        assertEquals("lv", statis("ryEvent_onCustomEvents")!!.getString("ry_actionName"))
    }

    @Test
    fun onOrderSubmit() {
        start("reyun"); m.onOrderSubmit("t", "gems", "o1", 6)
        // The integer amount 6 is sent as 6.0 with currency CNY.
        assertEquals("setOrder:o1:CNY:6.0", Tracking.events.last())
    }

    @Test
    fun onPaySubmit() {
        start("kuaishou"); m.onPaySubmit("t", "gems", "p1", "o1", "x", 6)
        assertEquals("sendEvent:EVENT_PAY:amount=6.0", KsSdkClient.events.last())
    }

    @Test
    fun onPaySendsThePostbackAndReportsThePurchase() {
        start("gdt"); serverOrder("o7", 1)
        // onPay sends one postback for o7. The server shows it paid with pay way 1, so a purchase
        // of 600 is reported.
        m.onPay("t", "gems", "p7", "o7", "x", 6)
        waitUntil { purchases().isNotEmpty() }
        assertEquals("o7", SdkServer.callsTo("/api/pay/postback").single().params["order_no"])
        assertEquals(listOf("onPurchase:gems:gems:p7:1:支付宝:CNY:600:true"), purchases())
    }

    @Test
    fun onResumeOnPauseKuaishouDurationUnder3sDropped() {
        start("kuaishou"); KsSdkClient.events.clear()
        // A pause straight after a resume is under 3 s, so nothing is sent.
        m.onResume(act); m.onPause(act)
        assertTrue(KsSdkClient.events.isEmpty())
        m.onResume(act)
        // The page's recorded start is moved 4000 ms back, so the next pause reports a duration of
        // at least 4000.
        GameDurationHelper.pageTimes[act.javaClass.name] = System.currentTimeMillis() - 4000
        m.onPause(act)
        val e = KsSdkClient.events.single()
        assertTrue(e, e.startsWith("sendEvent:EVENT_GAME_REPORT_DURATION:durationMs=")
            && e.substringAfter("=").toLong() >= 4000)
    }

    @Test
    fun onExit() {
        start("umeng"); m.onExit()
        // Under umeng, exit records onKillProcess on MobclickAgent.
        assertEquals(listOf("onKillProcess"), MobclickAgent.events)
    }

    @Test
    fun channelWithAnEmptyKeyReportsNothing() {
        // Blanking the GDT key alone keeps both the init and every report away from GDTAction.
        HttpConstant.SDK_GDT_KEY = ""
        start("gdt"); reportAll()
        assertTrue(GDTAction.events.isEmpty())
    }
}
