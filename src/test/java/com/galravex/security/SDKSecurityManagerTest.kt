/*
 * Tests SDKSecurityManager's anti-cheat flow, reading what it passed to HTProtect from
 * HTProtect.calls, together with its privacy and permission dialogs. Much of the manager's state
 * is static and carries over between tests: the init flag, the business id, the error and
 * short-report success counters, a report timer and the post time kept by GMFastClickUtil, so
 * clean() resets all of it before and after every test. on() sets the two fields the manager
 * checks before treating the anti-cheat SDK as running.
 */
package com.galravex.security

import android.Manifest
import android.app.Activity
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.GMFastClickUtil
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.listener.SDKLoginListener
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity
import com.galravex.statistics.StatisManager
import com.galravex.statistics.constant.StatisConstant
import com.netease.htprotect.HTProtect
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer
import sdkserver.SecurityRoutes
import testsupport.ServerTest
import java.time.Duration

class SDKSecurityManagerTest : ServerTest() {
    private val m = SDKSecurityManager
    private val scene = "/api/security/scene"

    @Before
    @After
    fun clean() {
        // The init flag is set just for the logOutForYiDun call, then cleared so the next test
        // starts with the SDK off.
        m.yiDunInitSuccess = true
        m.logOutForYiDun() // stops a report timer left running
        m.yiDunInitSuccess = false
        m.htpBusinessId = ""
        m.YiDun_Error_Count = 0
        m.SHORT_REPORT_SUCCESS_COUNT = 0
        HTProtect.calls.clear()
        HTProtect.initCode = null
        GMFastClickUtil.setLastYDPostDataTime(0)
        SDKLoginManager.loginListener = null
        StatisManager.started = false
    }

    private fun game() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun on() {
        m.yiDunInitSuccess = true
        m.htpBusinessId = "b1"
    }

    @Test
    fun securityModuleInitBranches() {
        val service = SDKServiceUtil.getSecurityService()!!
        // Init finishes asynchronously, so each call waits for the condition given for its case.
        fun init(done: () -> Boolean) = service.securityModuleInit(app).also { waitUntil(condition = done) }
        // ydSwitch > 0: off, the anti-cheat SDK is not started
        SecurityRoutes.ydSwitch = 1
        m.yiDunInitSuccess = true
        init { !m.yiDunInitSuccess }
        // a missing product or business id: off
        SecurityRoutes.ydSwitch = 0
        SecurityRoutes.productId = ""
        m.yiDunInitSuccess = true
        init { !m.yiDunInitSuccess }
        SecurityRoutes.productId = "p1"
        SecurityRoutes.htpBusinessId = ""
        m.yiDunInitSuccess = true
        init { !m.yiDunInitSuccess }
        // None of the off cases reached HTProtect.
        assertTrue(HTProtect.calls.isEmpty())
        // init code 200: on; any code but 200/400: off
        SecurityRoutes.htpBusinessId = "b1"
        HTProtect.initCode = 200
        init { m.yiDunInitSuccess }
        // The recorded init call carries product id p1.
        assertTrue(HTProtect.calls.last().startsWith("init:p1:"))
        HTProtect.initCode = 101
        init { !m.yiDunInitSuccess }
        // 400: on, and the init data answered for its message reaches ioctl
        HTProtect.initCode = 400
        init { HTProtect.calls.any { it.startsWith("ioctl:") } }
        assertTrue(m.yiDunInitSuccess)
        // The init route receives the sdkData taken from HTProtect, and the same data comes back
        // into ioctl with request 1.
        assertEquals("sdkData:p1:", SdkServer.callsTo("/api/security/init").single().params["sdkData"])
        assertEquals("ioctl:1:config:sdkData:p1:", HTProtect.calls.last())
    }

    @Test
    fun privacyDialogAndCallbacks() {
        val old = HttpConstant.SDK_USER_PRIVACY
        // A fixed privacy address, restored at the end, lets the test find its link in the dialog
        // text.
        HttpConstant.SDK_USER_PRIVACY = "http://127.0.0.1/h5/privacy.html"
        val game = game()
        val got = mutableListOf<String>()
        val cb = object : SDKSecurityManager.PrivacyCallback {
            override fun agreePrivacy() { got += "agree" }
            override fun refusePrivacy() { got += "refuse" }
        }
        // Each call asks the manager again; it must start PrivacyDialogActivity, and pressing the
        // given button must close it.
        fun open(button: String): PrivacyDialogActivity {
            m.initPrivacy(game, cb)
            val intent = shadowOf(game).nextStartedActivity
            assertEquals(PrivacyDialogActivity::class.java.name, intent.component!!.className)
            val dialog = Robolectric.buildActivity(PrivacyDialogActivity::class.java, intent).setup().get()
            dialog.findViewById<TextView>(ProxyUtils.getControl(dialog, button)).performClick()
            assertTrue(dialog.isFinishing)
            return dialog
        }
        val dialog = open("btn_privacy_refuse")
        val text = dialog.findViewById<TextView>(ProxyUtils.getControl(dialog, "tv_privacy_content")).text as Spanned
        assertTrue(text.getSpans(0, text.length, URLSpan::class.java).any { it.url == HttpConstant.SDK_USER_PRIVACY })
        assertEquals(listOf("refuse"), got)
        open("btn_privacy_agree") // refused before: it opens again
        // Agreeing stores 1 under SP_PRIVACY_KEY, after which initPrivacy skips the dialog.
        assertEquals("1", GMSPUtils.getInstance(game).getString(SDKSecurityConstant.SP_PRIVACY_KEY))
        // agreed: no dialog, the callback answers at once
        m.initPrivacy(game, cb)
        assertNull(shadowOf(game).nextStartedActivity)
        assertEquals(listOf("refuse", "agree", "agree"), got)
        HttpConstant.SDK_USER_PRIVACY = old
    }

    @Test
    fun permissionDialogOpensOnce() {
        val game = game()
        var after = 0
        val cb = object : SDKSecurityManager.PermissionCallback {
            override fun afterRequestPermission() { after++ }
        }
        m.requestSDKPermission(game, cb)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(PermissionDialogActivity::class.java.name, intent.component!!.className)
        val dialog = Robolectric.buildActivity(PermissionDialogActivity::class.java, intent).setup().get()
        // The dialog asks for permissions as soon as it is set up, and READ_PHONE_STATE must be
        // among them.
        val asked = shadowOf(dialog).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertEquals(0, after)
        // An all-zero result array reports every permission as granted, since PERMISSION_GRANTED
        // is 0.
        dialog.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertEquals(1, after)
        assertTrue(dialog.isFinishing)
        shadowOf(game).nextStartedActivity // the system's permission screen
        // A second request opens no dialog and calls back at once.
        m.requestSDKPermission(game, cb)
        assertNull(shadowOf(game).nextStartedActivity)
        assertEquals(2, after)
    }

    @Test
    fun roleInfoThenEnterGameReports() {
        on()
        m.setRoleInfo("r1", "hero", "acc", "s1", 7, "g1")
        val role = HTProtect.calls.single { it.startsWith("setRoleInfo:") }
        assertTrue(role.startsWith("setRoleInfo:b1:r1:hero:acc:s1:7:"))
        // The role token is the JSON that follows the level field in the setRoleInfo record.
        val token = JSONObject(role.substringAfter(":7:")).getString("roleToken")
        waitUntil { SdkServer.callsTo(scene).size == 1 } // setRoleInfo's own scene report
        m.enterGameReportData("r1", "hero", 7)
        waitUntil { SdkServer.callsTo("/api/security/report").size == 1 }
        val report = SdkServer.callsTo("/api/security/report")[0].params
        // The enter-game report and the earlier scene report carry the same token, and mrData
        // starts with the business id and role id.
        assertEquals(token, report["roleToken"])
        assertTrue(report["mrData"]!!.startsWith("b1:r1:"))
        assertEquals(token, SdkServer.callsTo(scene)[0].params["roleToken"])
        waitUntil(3000) { SdkServer.callsTo(scene).size == 2 } // the report timer's first run
    }

    /**
     * Counts the manager's success or error log lines under the SDK tag; report() waits for this
     * count to grow, since reportTask answers asynchronously.
     */
    private fun answers(ok: Boolean) = ShadowLog.getLogsForTag(SDKConstant.SDK_TAG)
        .count { it.msg.startsWith(if (ok) "reportYD success" else "reportYD error") }

    private fun report(ok: Boolean) {
        SecurityRoutes.reportOk = ok
        val n = answers(ok)
        m.reportTask("r1", "hero", 7)
        waitUntil { answers(ok) > n }
    }

    @Test
    fun reportStateMachineAndKick() {
        SDKContextHolder.setSDKContext(game())
        on()
        // a role is in the game: a schedule runs (its own reports are left out here)
        m.javaClass.getDeclaredField("reportTimer").apply { isAccessible = true }.set(null, java.util.Timer())
        // Three successes on the short period switch to the long one, and the counter goes back to
        // 0.
        repeat(3) { report(true) }
        assertEquals(0, m.SHORT_REPORT_SUCCESS_COUNT) // switched to the long period
        report(true)
        assertEquals(0, m.SHORT_REPORT_SUCCESS_COUNT) // long period: successes are not counted
        // One failure counts one error; the next success clears the errors and returns to the
        // short period.
        report(false)
        assertEquals(1, m.YiDun_Error_Count)
        report(true)
        assertTrue(m.SHORT_REPORT_SUCCESS_COUNT > 0) // back on the short period
        assertEquals(0, m.YiDun_Error_Count)
        // Three failures in a row: the first two show nothing, the third shows a dialog counting
        // down from 5 s.
        report(false)
        report(false)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        report(false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertTrue(shadowOf(dialog).message.toString().contains("5s"))
        var loggedOut = false
        SDKLoginManager.loginListener = object : SDKLoginListener {
            override fun onLoginSuccess(bean: LoginBean) {}
            override fun onLoginFail(msg: String) {}
            override fun onLogout() { loggedOut = true }
            override fun onIdentification(ageStatus: Int) {}
        }
        // Statistics must be initialised so the kick can send its YD_KICK_LOGOUT event.
        StatisConstant.init()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)) // the 5 s countdown, then the kick
        assertTrue(loggedOut)
        assertEquals("logOut", HTProtect.calls.last())
        waitUntil { SdkServer.callsTo("/api/statis/event").any { it.params["event"] == "YD_KICK_LOGOUT" } }
    }

    @Test
    fun sceneCheckThrottleAndLogout() {
        on()
        fun tokens() = HTProtect.calls.count { it.startsWith("getTokenAsync:") }
        m.postSceneDataCheck("r1", "hero", 7)
        // isYDFastPostData turns true once the post time is recorded, opening the window in which
        // further checks are held back.
        waitUntil { GMFastClickUtil.isYDFastPostData() }
        m.postSceneDataCheck("r1", "hero", 7) // held back
        assertEquals(1, tokens())
        // a failed post holds the next one back too
        GMFastClickUtil.setLastYDPostDataTime(0)
        SecurityRoutes.reportOk = false
        m.postSceneDataCheck("r1", "hero", 7)
        waitUntil { GMFastClickUtil.isYDFastPostData() }
        m.postSceneDataCheck("r1", "hero", 7)
        assertEquals(2, tokens())
        // logOutForYiDun: the stand-in logs out and the reports stop
        m.enterGameReportData("r1", "hero", 7)
        m.logOutForYiDun()
        assertEquals("logOut", HTProtect.calls.last())
        Thread.sleep(1300)
        // Only the two scene checks above reached the server; nothing more was posted after
        // logout.
        assertEquals(2, SdkServer.callsTo(scene).size)
    }
}
