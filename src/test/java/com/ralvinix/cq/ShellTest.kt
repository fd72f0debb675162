package com.ralvinix.cq

import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.startup.InitializationProvider
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant as H
import com.galravex.lib.util.BoxTokenUtils
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.view.LoginActivity
import com.galravex.pay.PayActivity
import com.galravex.security.SDKSecurityManager
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.setStaticField
import sdkserver.*
import testsupport.ServerTest

class ShellTest : ServerTest() {
    private fun unity(m: String) = UnityPlayerActivity.messages.lastOrNull { it.contains("|$m/") }?.let { JSONObject(it.substringAfter("/")) }
    private fun opened(): String? = shadowOf(app).nextStartedActivity?.run { component?.className ?: dataString }
    private fun events() = SdkServer.callsTo("/api/statis/event").map { it.params["event"] }
    private val clip get() = app.getSystemService(ClipboardManager::class.java)!!
    private fun gdt() { H.SDK_TRIPARTITE = H.GAT_TRIPARTITE; H.SDK_GDT_ID = "g1"; H.SDK_GDT_KEY = "k1" }

    @Test
    fun startRunsPrivacyPermissionInitAndLifecycle() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ralvinix.cq.androidx-startup")
        UnityPlayerActivity.messages.clear()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(PrivacyDialogActivity::class.java.name, opened())
        assertFalse(SDKUtil.getIsInitSdkSucceed())
        SDKSecurityManager.onHandlePrivacyAgree(c.get())
        assertEquals(PermissionDialogActivity::class.java.name, opened())
        SDKSecurityManager.onHandleAfterRequestPermission()
        settle()
        waitUntil { SDKUtil.getIsInitSdkSucceed() }
        assertEquals(0, unity("onInitSDK")!!.getInt("code"))
        assertTrue(SdkServer.callsTo("/api/sdk/init").all { SdkServer.signOk(it.params) })
        gdt()
        c.pause().resume()
        assertEquals("logAction:START_APP", GDTAction.events.last())
        H.SDK_TRIPARTITE = H.UMENG_TRIPARTITE
        c.pause().stop().destroy()
        assertEquals("onKillProcess", MobclickAgent.events.last())
        // a failed init reaches Unity, and clipboard text is not read then
        GMSDKUtil.inited = false
        InitRoutes.clockSkew = 5000
        clip.text = "promo-1"
        H.SDK_PROMOTE_INFO = ""
        launchShell().getPastData(false)
        assertEquals(20046, unity("onInitSDK")!!.getInt("code"))
        assertFalse(SDKUtil.getIsInitSdkSucceed())
        assertEquals("", H.SDK_PROMOTE_INFO)
    }

    @Test
    fun nativeDataAndBugly() {
        val shell = launchShell()
        assertEquals("""{"buglyAppID":"${BuglyUtil.buglyAppID}","code_java":"10000"}""", shell.GN_getNativeData())
        shell.initBugly()
        assertEquals(BuglyUtil.buglyAppID, CrashReport.getAppID())
    }

    @Test
    fun loginAndLogoutReachUnity() {
        val shell = launchShell()
        shell.GN_accountLogin("")
        assertEquals(LoginActivity::class.java.name, opened())
        val uid = LoginRoutes.newAccount("gamer", "pw1").uid
        SavePasswordLoginAccount.saveAccount("gamer", "bad")
        shell.GN_accountLogin("{}")
        waitUntil { unity("onLogin")?.getInt("code") == 1 }
        SavePasswordLoginAccount.saveAccount("gamer", "pw1")
        shell.GN_accountLogin("{\"x\":1}")
        waitUntil { unity("onLogin")!!.getInt("code") == 0 }
        assertEquals(uid, unity("onLogin")!!.getString("uid"))
        SDKLoginManager.callbackIdentificationSuccess(2)
        assertEquals(2, unity("onIdentification")!!.getInt("ageStatus"))
        shell.GN_accountLogout("")
        assertEquals(0, unity("onLogout")!!.getInt("code"))
    }

    @Test
    fun orderOpensPayAndResultsReachUnity() {
        launchShell().GN_onCallOF("""{"role_id":"r1","role_name":"Hero","server_id":"3","server_name":"S3","price":"6","prodid":"p6"}""")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PayActivity::class.java.name, intent.component!!.className)
        val pay = Robolectric.buildActivity(PayActivity::class.java, intent).setup()
        pay.get().findViewById<View>(app.resources.getIdentifier("btn_pay", "id", app.packageName))!!.performClick()
        waitUntil { unity("onOrder") != null }
        val order = unity("onOrder")!!.getString("order")
        assertEquals("p6", PayRoutes.orders[order]!!.params["prodid"])
        PayRoutes.markPaid(order, 2)
        pay.pause().stop().restart()
        waitUntil { unity("onPay") != null }
        assertEquals("""{"code":0,"order":"$order","payType":2}""", unity("onPay").toString())
    }

    @Test
    fun roleCallsReachServerTripartiteAndAntiCheat() {
        HTProtect.initCode = 200
        val shell = launchShell()
        waitUntil { HTProtect.initialized }
        HTProtect.initCode = null
        val role = """{"server_id":"3","server_name":"S3","role_id":"r1","role_name":"Hero","role_level":"7"}"""
        MobclickAgent.events.clear()
        listOf(shell::GN_onSelectServer, shell::GN_onNewRole, shell::GN_onEnterGame, shell::GN_onLevelChanged).forEach { it(role) }
        shell.GN_onNewRole("{bad")
        shell.GN_onEnterGame("")
        waitUntil { events().containsAll(listOf("select_server", "create_role", "enter_game", "level_up")) }
        assertEquals(1, events().count { it == "create_role" })
        assertEquals("r1", SdkServer.callsTo("/api/statis/event").last().params["role_id"])
        assertEquals(listOf("onEvent:__create_role:{role=Hero}"), MobclickAgent.events)
        assertEquals(1, HTProtect.calls.count { it.startsWith("setRoleInfo:htp_10001:r1:Hero:") })
        waitUntil { SdkServer.callsTo("/api/security/report").any { it.params["roleId"] == "r1" } }
    }

    @Test
    fun customEventsReportsAndGameInfo() {
        val shell = launchShell()
        gdt()
        shell.GN_ReportCustomEvent("""{"event_name":"tutorial","params":{"step":3}}""")
        assertEquals("logAction:tutorial:{\"step\":3}", GDTAction.events.last())
        shell.GN_customRePortData("""{"event_name":"shop_open"}""")
        shell.GN_SendGameInfo("{}")
        shell.GN_selectGameMod("{}")
        shell.GN_onUserIDUpdated("{}")
        waitUntil { events().containsAll(listOf("shop_open", "game_info", "select_game_mod", "user_id_updated")) }
        shell.GN_LoadGameInfo("")
        assertEquals("", unity("onLoadGameInfo")!!.getString("gameInfo"))
        GMSDCardUtils.saveGameInfoToLocal()
        waitUntil { GMSDCardUtils.getGameInfoFromLocal().isNotEmpty() }
        shell.GN_LoadGameInfo("")
        assertEquals(GMSDCardUtils.getGameInfoFromLocal(), unity("onLoadGameInfo")!!.getString("gameInfo"))
    }

    @Test
    fun clipboardAndPastData() {
        val shell = launchShell()
        assertEquals("", shell.GN_getClipboardText(""))
        shell.GN_setClipboardText("""{"content":"abc"}""")
        shell.GN_setClipboardText("""{"other":"x"}""")
        assertEquals("abc", shell.GN_getClipboardText(""))
        SDKConstant.IS_BOX = false
        shell.getPastData(true)
        assertFalse(SDKConstant.IS_BOX)
        clip.text = EncryptUtils.encrypt(BoxTokenUtils.getBoxTokenKey(), """{"certificate":"c1","account":"a"}""")
        shell.getPastData(true)
        assertTrue(SDKConstant.IS_BOX)
        clip.text = "promo-7"
        shell.getPastData(false)
        assertEquals("promo-7", H.SDK_PROMOTE_INFO)
    }

    @Test
    fun restartGame() {
        val shell = launchShell()
        shell.GN_restartGame("""{"restartMode":"warm"}""")
        assertFalse(shell.isFinishing)
        assertNull(opened())
        assertThrows(ExitException::class.java) { noExit { shell.GN_restartGame("""{"restartMode":"cold"}""") } }
        assertTrue(shell.isFinishing)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags)
    }

    @Test
    fun qqAndWeChatIntents() {
        val shell = launchShell()
        shadowOf(app).checkActivities(true)
        shell.GN_startQQ("123")
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast())
        shadowOf(app).checkActivities(false)
        shell.GN_startQQ("123")
        shell.GN_joinQQ("456")
        shell.GN_joinQQ("key1")
        shell.GN_joinQQGroup("key2")
        shell.GN_startWX("wx-id")
        shell.GN_joinWXGroup("weixin://dl/chat")
        val uris = generateSequence { opened() }.toList().reversed()
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123", uris[0])
        assertTrue(uris[1].startsWith("mqqapi://card/show_pslcard?") && uris[1].contains("uin=456&card_type=group"))
        assertTrue(uris[2].startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && uris[2].endsWith("k%3Dkey1"))
        assertTrue(uris[3].endsWith("k%3Dkey2"))
        assertEquals(listOf("weixin://", "weixin://dl/chat"), uris.drop(4))
        assertEquals("wx-id", clip.text.toString())
    }

    @Test
    fun deviceAnswers() {
        val shell = launchShell()
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        am.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 1_500_000_000L })
        assertEquals(1_500_000_000, shell.GN_getTotalMemorySizeInByte())
        am.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30 })
        assertEquals(Int.MAX_VALUE, shell.GN_getTotalMemorySizeInByte())
        val cpu = shell.GN_getCpuInfo()
        assertTrue(cpu.isNotEmpty() && java.io.File("/proc/cpuinfo").readText().contains(cpu))
        assertFalse(shell.GN_isEmulator())
        val fingerprint = Build.FINGERPRINT
        setStaticField(Build::class.java, "FINGERPRINT", "generic/sdk_gphone64/emu:15")
        assertTrue(shell.GN_isEmulator())
        setStaticField(Build::class.java, "FINGERPRINT", fingerprint)
        assertFalse(shell.hasNotch() || CQUtil.hasNotchInHuawei(shell) || CQUtil.hasNotchInMi(shell) || CQUtil.hasNotchInOppo(shell))
        shadowOf(app.packageManager).setSystemFeature("com.oppo.feature.screen.heteromorphism", true)
        assertTrue(CQUtil.hasNotchInOppo(shell))
    }
}
