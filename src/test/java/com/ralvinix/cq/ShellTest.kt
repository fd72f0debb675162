/*
 * End-to-end Robolectric tests for the shell activity's GN_ bridge methods. The game calls them
 * with JSON strings, and they answer by sending messages to UnityPlayerActivity. Each test
 * launches the shell with launchShell() and calls bridge methods. It then checks three things: the
 * Unity messages, the activities started on the shadowed application, and the requests SdkServer
 * recorded. waitUntil covers work that finishes in the background. The tests cover the start
 * sequence through the privacy and permission dialogs, login, payment, role and custom events, the
 * clipboard and box tokens, restarts, QQ and WeChat links, and device queries.
 */
package com.ralvinix.cq

import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.startup.InitializationProvider
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant as H
import com.galravex.lib.util.*
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.*
import com.galravex.login.view.LoginActivity
import com.galravex.pay.PayActivity
import com.galravex.security.SDKSecurityManager
import com.galravex.statistics.StatisManager
import com.galravex.security.view.*
import com.netease.htprotect.HTProtect
import com.qq.gdt.action.GDTAction
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.unity3d.player.UnityPlayerActivity
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import sdkserver.*
import testsupport.ServerTest

class ShellTest : ServerTest() {
    /**
     * The latest Unity message containing "|m/", parsed from the text after its first '/'. For
     * example "x|onLogin/{"code":0}" gives {"code":0}. Returns null if no message matches.
     */
    private fun unity(m: String) = UnityPlayerActivity.messages.lastOrNull { it.contains("|$m/") }?.let { JSONObject(it.substringAfter("/")) }
    /**
     * Takes the next started-activity intent off the shadow and gives its component class or, if
     * it has no component, its data URI. Each call consumes one intent.
     */
    private fun opened(): String? = shadowOf(app).nextStartedActivity?.run { component?.className ?: dataString }
    private fun events() = SdkServer.callsTo("/api/statis/event").map { it.params["event"] }
    private val clip get() = app.getSystemService(ClipboardManager::class.java)!!
    /**
     * Switches the channel to GAT_TRIPARTITE with a GDT id and key, so lifecycle and custom events
     * reach GDTAction.
     */
    private fun gdt() { H.SDK_TRIPARTITE = H.GAT_TRIPARTITE; H.SDK_GDT_ID = "g1"; H.SDK_GDT_KEY = "k1" }

    @Test
    fun startRunsPrivacyPermissionInitAndLifecycle() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ralvinix.cq.androidx-startup")
        UnityPlayerActivity.messages.clear()
        H.protocol = ""
        // The first thing MainActivity opens is the privacy dialog.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(PrivacyDialogActivity::class.java.name, opened())
        waitUntil { H.protocol == CoreRoutes.privacy["protocol"] } // the privacy links, asked for at the start
        // Agreeing to the privacy terms opens the permission dialog. Once the permission step and
        // settle() have run, init succeeds and Unity gets onInitSDK with code 0.
        SDKSecurityManager.onHandlePrivacyAgree(c.get())
        assertEquals(PermissionDialogActivity::class.java.name, opened())
        SDKSecurityManager.onHandleAfterRequestPermission()
        settle()
        waitUntil { SDKUtil.getIsInitSdkSucceed() }
        assertEquals(0, unity("onInitSDK")!!.getInt("code"))
        gdt()
        // With gdt set, a pause followed by a resume logs START_APP.
        c.pause().resume()
        assertEquals("logAction:START_APP", GDTAction.events.last())
        H.SDK_TRIPARTITE = H.UMENG_TRIPARTITE
        // Under umeng, destroying the activity records onKillProcess.
        c.pause().stop().destroy()
        assertEquals("onKillProcess", MobclickAgent.events.last())
        // With inited cleared and a server clock skew of 5000, a second init fails with 20046.
        GMSDKUtil.inited = false
        InitRoutes.clockSkew = 5000
        clip.text = "promo-1"
        H.SDK_PROMOTE_INFO = ""
        // On this failed path SDK_PROMOTE_INFO stays empty, whereas in clipboardAndPastData the
        // same call copies the clipboard text into it.
        launchShell().getPastData(false)
        assertEquals(20046, unity("onInitSDK")!!.getInt("code"))
        assertFalse(SDKUtil.getIsInitSdkSucceed())
        assertEquals("", H.SDK_PROMOTE_INFO)
    }

    @Test
    fun nativeDataAndBugly() = with(launchShell()) {
        // The native data is JSON holding the Bugly app id and code_java 10000.
        assertEquals("""{"buglyAppID":"${BuglyUtil.buglyAppID}","code_java":"10000"}""", GN_getNativeData())
        initBugly()
        assertEquals(BuglyUtil.buglyAppID, CrashReport.getAppID())
        settle()
        waitUntil(10000) { SdkServer.callsTo("/bugly").isNotEmpty() } // it can upload: the manifest gives the app version
    }

    @Test
    fun loginAndLogoutReachUnity() = with(launchShell()) {
        // An empty argument opens LoginActivity.
        GN_accountLogin("")
        assertEquals(LoginActivity::class.java.name, opened())
        val uid = LoginRoutes.newAccount("gamer", "pw1").uid
        // A saved account with the wrong password: logging in with "{}" reports code 1.
        SavePasswordLoginAccount.saveAccount("gamer", "bad")
        GN_accountLogin("{}")
        waitUntil { unity("onLogin")?.getInt("code") == 1 }
        // With the right password, the code is 0 and the uid is the one the server created.
        SavePasswordLoginAccount.saveAccount("gamer", "pw1")
        GN_accountLogin("{}")
        waitUntil { unity("onLogin")!!.getInt("code") == 0 }
        assertEquals(uid, unity("onLogin")!!.getString("uid"))
        // The age status 2 is passed on to Unity in onIdentification.
        SDKLoginManager.callbackIdentificationSuccess(2)
        assertEquals(2, unity("onIdentification")!!.getInt("ageStatus"))
        GN_onSelectServer("""{"server_id":"3","role_id":"r1"}""")
        GN_accountLogout("")
        assertEquals(0, unity("onLogout")!!.getInt("code"))
        assertTrue(StatisManager.roleInfo.isEmpty()) // role fields end with the session
    }

    @Test
    fun orderOpensPayAndResultsReachUnity() {
        launchShell().GN_onCallOF("""{"role_id":"r1","role_name":"Hero","server_id":"3","server_name":"S3","price":"6","prodid":"p6"}""")
        // The intent the order call started is fed into a built PayActivity. Clicking btn_pay
        // creates the order reported through onOrder.
        val pay = Robolectric.buildActivity(PayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        pay.get().findViewById<View>(app.resources.getIdentifier("btn_pay", "id", app.packageName))!!.performClick()
        waitUntil { unity("onOrder") != null }
        val order = unity("onOrder")!!.getString("order")
        // Once the server marks the order paid with pay way 2, stopping and restarting PayActivity
        // leads to onPay with code 0, the order and payType 2.
        PayRoutes.markPaid(order, 2)
        pay.pause().stop().restart()
        waitUntil { unity("onPay") != null }
        assertEquals("""{"code":0,"order":"$order","payType":2}""", unity("onPay").toString())
    }

    @Test
    fun roleCallsReachServerTripartiteAndAntiCheat() {
        val shell = launchShell()
        // Waits for HTProtect, so the setRoleInfo calls made by the role methods are recorded.
        waitUntil { HTProtect.initialized }
        MobclickAgent.events.clear()
        val role = """{"server_id":"3","server_name":"S3","role_id":"r1","role_name":"Hero","role_level":"7"}"""
        // Each role method is called once with the same role JSON.
        listOf(shell::GN_onSelectServer, shell::GN_onNewRole, shell::GN_onEnterGame, shell::GN_onLevelChanged).forEach { it(role) }
        // The malformed and the empty calls add no second create_role event.
        shell.GN_onNewRole("{bad")
        shell.GN_onEnterGame("")
        waitUntil { events().containsAll(listOf("select_server", "create_role", "enter_game", "level_up")) }
        assertEquals(1, events().count { it == "create_role" })
        assertEquals("r1", SdkServer.calls.last { it.path == "/api/statis/event" }.params["role_id"])
        // Of these calls, only role creation reaches MobclickAgent, and HTProtect gets exactly one
        // setRoleInfo for r1 and Hero.
        assertEquals(listOf("onEvent:__create_role:{role=Hero}"), MobclickAgent.events)
        assertEquals(1, HTProtect.calls.count { it.startsWith("setRoleInfo:htp_10001:r1:Hero:") })
        waitUntil { SdkServer.callsTo("/api/security/report").any { it.params["roleId"] == "r1" } }
    }

    @Test
    fun customEventsReportsAndGameInfo() = with(launchShell()) {
        gdt()
        // The custom event is forwarded to GDTAction with its params as JSON.
        GN_ReportCustomEvent("""{"event_name":"tutorial","params":{"step":3}}""")
        assertEquals("logAction:tutorial:{\"step\":3}", GDTAction.events.last())
        // Before any game info has been stored, Unity gets an empty gameInfo.
        GN_LoadGameInfo("")
        assertEquals("", unity("onLoadGameInfo")!!.getString("gameInfo"))
        GN_customRePortData("""{"event_name":"shop_open"}""")
        // Each of the three calls takes "{}" and posts its own statistics event.
        listOf(::GN_SendGameInfo, ::GN_selectGameMod, ::GN_onUserIDUpdated).forEach { it("{}") }
        waitUntil { events().containsAll(listOf("shop_open", "game_info", "select_game_mod", "user_id_updated")) }
        // After GN_SendGameInfo has stored the game info locally, GN_LoadGameInfo returns that
        // stored text.
        waitUntil { GMSDCardUtils.getGameInfoFromLocal().isNotEmpty() }
        GN_LoadGameInfo("")
        assertEquals(GMSDCardUtils.getGameInfoFromLocal(), unity("onLoadGameInfo")!!.getString("gameInfo"))
    }

    @Test
    fun clipboardAndPastData() = with(launchShell()) {
        assertEquals("", GN_getClipboardText(""))
        GN_setClipboardText("""{"content":"abc"}""")
        // A JSON object without content leaves the clipboard at "abc".
        GN_setClipboardText("""{"other":"x"}""")
        assertEquals("abc", GN_getClipboardText(""))
        SDKConstant.IS_BOX = false
        // Box mode is turned on only by clipboard text encrypted with the box token key. With
        // "abc" it stays off.
        getPastData(true)
        assertFalse(SDKConstant.IS_BOX)
        clip.text = EncryptUtils.encrypt(BoxTokenUtils.getBoxTokenKey(), """{"certificate":"c1","account":"a"}""")
        getPastData(true)
        assertTrue(SDKConstant.IS_BOX)
        clip.text = "promo-7"
        // With false, plain clipboard text is copied into SDK_PROMOTE_INFO. Later requests send
        // promote_id 0 and promote_info.
        getPastData(false)
        assertEquals("promo-7", H.SDK_PROMOTE_INFO)
        GN_customRePortData("""{"event_name":"after_promo"}""") // promote values go with every request
        waitUntil { "after_promo" in events() }
        assertEquals(listOf("0", "promo-7"), SdkServer.calls.last { it.params["event"] == "after_promo" }.params.run { listOf(get("promote_id"), get("promote_info")) })
    }

    @Test
    fun restartGame() = with(launchShell()) {
        // A warm restart neither finishes the activity nor starts another one.
        GN_restartGame("""{"restartMode":"warm"}""")
        assertFalse(isFinishing)
        assertNull(opened())
        // A cold restart throws ExitException inside noExit. Before that it finishes the activity
        // and starts MainActivity with NEW_TASK and CLEAR_TOP.
        assertThrows(ExitException::class.java) { noExit { GN_restartGame("""{"restartMode":"cold"}""") } }
        assertTrue(isFinishing)
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.flags)
    }

    @Test
    fun qqAndWeChatIntents() = with(launchShell()) {
        // With activity checks on and nothing able to handle the intent, GN_startQQ only shows a
        // toast.
        shadowOf(app).checkActivities(true)
        GN_startQQ("123")
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast())
        // With the checks off, every intent is recorded, so the calls below can be read back.
        shadowOf(app).checkActivities(false)
        GN_startQQ("123")
        GN_joinQQ("456")
        GN_joinQQ("key1")
        GN_joinQQGroup("key2")
        GN_startWX("wx-id")
        GN_joinWXGroup("weixin://dl/chat")
        // opened() returns the newest intent first, and it returns null once none are left.
        // Reversing the list gives call order: QQ chat, the two joinQQ calls, joinQQGroup,
        // startWX, joinWXGroup.
        val uris = generateSequence { opened() }.toList().reversed()
        assertEquals(listOf("mqqwpa://im/chat?chat_type=wpa&uin=123", "weixin://", "weixin://dl/chat"), uris.slice(listOf(0, 4, 5)))
        // A numeric joinQQ builds a group card URI, while a key builds a URI ending in an encoded
        // k=key. startWX also copies its id to the clipboard.
        assertTrue(uris[1].contains("uin=456&card_type=group") && uris[2].endsWith("k%3Dkey1") && uris[3].endsWith("k%3Dkey2"))
        assertEquals("wx-id", clip.text.toString())
    }

    @Test
    fun deviceAnswers() = with(launchShell()) {
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // 1,500,000,000 bytes fit in an Int and come back unchanged.
        am.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 1_500_000_000L })
        assertEquals(1_500_000_000, GN_getTotalMemorySizeInByte())
        // 8 shl 30 is 8,589,934,592 bytes, which is above Int.MAX_VALUE (2,147,483,647), so the
        // result is capped at Int.MAX_VALUE.
        am.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30 })
        assertEquals(Int.MAX_VALUE, GN_getTotalMemorySizeInByte())
        // Whatever GN_getCpuInfo returns must occur in /proc/cpuinfo.
        assertTrue(java.io.File("/proc/cpuinfo").readText().contains(GN_getCpuInfo().ifEmpty { "?" }))
        assertFalse(GN_isEmulator())
        // A generic emulator fingerprint makes GN_isEmulator return true.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu:15")
        assertTrue(GN_isEmulator())
        // Without vendor features none of the notch checks succeeds. Declaring the OPPO
        // heteromorphism feature makes hasNotchInOppo return true.
        assertFalse(hasNotch() || CQUtil.hasNotchInHuawei(this) || CQUtil.hasNotchInMi(this) || CQUtil.hasNotchInOppo(this))
        shadowOf(app.packageManager).setSystemFeature("com.oppo.feature.screen.heteromorphism", true)
        assertTrue(CQUtil.hasNotchInOppo(this))
    }
}
