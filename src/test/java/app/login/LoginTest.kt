/*
 * Robolectric tests of the login module against the routes, accounts and codes held in
 * LoginRoutes. They cover phone-code login, login with and without a saved account followed by
 * logout, menu setup from server data, and the event log screen. Listener callbacks are recorded
 * as short strings in told, so assertions compare plain lists. Network results are awaited with
 * waitUntil before toasts, preferences or started activities are checked. Shared singleton state
 * is reset before each test and the changed HttpConstant and security fields are restored after
 * it, because these objects outlive a single test.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.menu.button.SdkButtonConfig
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.LoginModuleService
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import com.galravex.login.listener.SDKLoginListener
import com.galravex.login.view.ContactServiceActivity
import com.galravex.login.view.LogOutPutActivity
import com.galravex.login.view.LoginActivity
import com.galravex.login.view.RealNameActivity
import com.galravex.security.SDKSecurityManager
import com.galravex.tripartite.TripartiteSdkManager
import com.netease.htprotect.HTProtect
import com.reyun.tracking.sdk.Tracking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdkserver.LoginRoutes
import testsupport.ServerTest

class LoginTest : ServerTest() {
    /**
     * Callbacks are recorded in order, for example "login:tom", then "fail:msg", then "logout".
     */
    private val told = mutableListOf<String>()

    @Before
    fun listen() {
        // Logout runs before the listener is swapped, so any onLogout it fires does not land in
        // this test's told list.
        SDKLoginManager.logout()
        SDKLoginManager.logList.clear()
        SDKLoginManager.loginListener = object : SDKLoginListener {
            override fun onLoginSuccess(bean: LoginBean) { told += "login:${bean.username}" }
            override fun onLoginFail(msg: String) { told += "fail:$msg" }
            override fun onLogout() { told += "logout" }
            override fun onIdentification(ageStatus: Int) {}
        }
    }

    @After
    fun restore() {
        // Nulled so that later tests do not call into this test's lambdas.
        SDKLoginManager.loginListener = null
        HttpConstant.SDK_TRIPARTITE = ""
        HttpConstant.SDK_USER_PRIVACY = ""
        SDKSecurityManager.yiDunInitSuccess = false
    }

    private fun <T : View> Activity.view(id: String): T = findViewById(ProxyUtils.getControl(this, id))
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Each call pops one started intent from the queue, so two calls in a row check two different
     * starts.
     */
    private fun opened() = shadowOf(app).nextStartedActivity
    private fun sp() = app.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)

    @Test
    fun phoneLogin() {
        // Enables the tracking path so that a successful login shows up in Tracking.events.
        TripartiteSdkManager.tripartiteSdkInit(1)
        HttpConstant.SDK_TRIPARTITE = HttpConstant.TRACKING_TRIPARTITE
        HttpConstant.SDK_RY_KEY = "ry"
        HttpConstant.SDK_RY_CHANNEL = "ch"
        val account = LoginRoutes.newAccount("13800000001", phone = "13800000001").apply { realName = 1 }
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = screen.view<EditText>("et_phone")
        val code = screen.view<EditText>("et_code")
        // A three-digit number is rejected before any request is made, which is why this toast is
        // asserted without waiting.
        phone.setText("123")
        screen.view<View>("tv_send_code").performClick()
        assertEquals("请输入正确的手机号", toast())
        phone.setText("13800000001")
        screen.view<View>("tv_send_code").performClick()
        waitUntil { toast() == "验证码已发送" }
        // With a wrong code, the server returns an error toast and no bean is stored, but the
        // click is still logged as click_freelogin_login.
        code.setText("000000")
        screen.view<View>("btn_login").performClick()
        waitUntil { toast() == "验证码错误" }
        assertTrue(SDKLoginManager.logList.any { it.startsWith("click_freelogin_login") })
        assertNull(SDKLoginManager.loginBean)

        // Uses the code the server issued for this number.
        code.setText(LoginRoutes.smsCodes["13800000001"])
        screen.view<View>("btn_login").performClick()
        // A successful login notifies the listener, saves the username and phone, records the
        // tracking event, opens RealNameActivity with the bean and finishes the login screen.
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf("login:13800000001"), told)
        assertEquals("13800000001", sp().getString("username", ""))
        assertEquals("13800000001", sp().getString("xqhy_phone", ""))
        assertTrue(Tracking.events.contains("setLoginSuccessBusiness:${account.uid}"))
        val realName = opened()
        assertEquals(RealNameActivity::class.java.name, realName.component!!.className)
        assertEquals(account.uid, (realName.getSerializableExtra("data") as LoginBean).uid)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun loginWithOrWithoutSavedAccountAndLogout() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With no saved account, login goes straight to LoginActivity.
        SDKLoginManager.login(game)
        assertEquals(LoginActivity::class.java.name, opened().component!!.className)

        LoginRoutes.newAccount("tom", "secret1")
        // The saved password does not match the server account, so the listener gets the server's
        // message and the login screen opens as a fallback.
        SavePasswordLoginAccount.saveAccount("tom", "wrong")
        SDKLoginManager.login(game)
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf("fail:账号或密码错误"), told)
        assertEquals(LoginActivity::class.java.name, opened().component!!.className)

        told.clear()
        // With matching credentials, login completes without a screen and shows the floating menu.
        SavePasswordLoginAccount.saveAccount("tom", "secret1")
        SDKLoginManager.login(game)
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf("login:tom"), told)
        assertEquals(LoginRoutes.accounts["tom"]!!.uid, SDKLoginManager.getUserId())
        assertTrue(SdkButtonConfig.getInstance().menuView.isShowing)

        // The security flag is set so that logout calls HTProtect, and the cleared list then holds
        // only what logout triggers.
        SDKSecurityManager.yiDunInitSuccess = true
        HTProtect.calls.clear()
        // Logout clears the bean and saved username, calls HTProtect logOut once, notifies the
        // listener and hides the menu.
        SDKLoginManager.logout()
        assertNull(SDKLoginManager.loginBean)
        assertEquals("", sp().getString("username", ""))
        assertEquals(listOf("logOut"), HTProtect.calls)
        assertEquals("logout", told.last())
        assertFalse(SdkButtonConfig.getInstance().menuView.isShowing)
    }

    @Test
    fun sdkDataLoadSetsUrlsAndMenu() {
        val menu = SdkButtonConfig.getInstance().menuView
        // Module init loads server data asynchronously, and the invoice URL is polled as the sign
        // that the load has been applied.
        LoginModuleService().loginModuleInit(app, 1)
        waitUntil { HttpConstant.INVOICE_H5_URL == LoginRoutes.invoiceUrl }
        assertEquals(LoginRoutes.giftUrl, SdkButtonConfig.getInstance().giftUrl)
        assertEquals(LoginRoutes.contactUrl, SdkButtonConfig.getInstance().contactUrl)
        listOf(menu.giftButton, menu.contactButton, menu.privacyButton).forEach { assertEquals(View.VISIBLE, it!!.visibility) }
        menu.giftButton!!.performClick()
        opened().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(LoginRoutes.giftUrl, it.dataString) }
        menu.contactButton!!.performClick()
        assertEquals(ContactServiceActivity::class.java.name, opened().component!!.className)
        // The privacy button opens whatever SDK_USER_PRIVACY holds at click time, so setting it
        // just before the click is enough.
        HttpConstant.SDK_USER_PRIVACY = "http://127.0.0.1/privacy.html"
        menu.privacyButton!!.performClick()
        assertEquals(HttpConstant.SDK_USER_PRIVACY, opened().dataString)

        // With no gift URL and privacy set to 0, re-init hides those two buttons and keeps the
        // contact button visible.
        LoginRoutes.giftUrl = null
        LoginRoutes.privacy = 0
        SDKLoginManager.init(app)
        waitUntil { menu.giftButton!!.visibility == View.GONE }
        assertEquals(View.VISIBLE, menu.contactButton!!.visibility)
        assertEquals(View.GONE, menu.privacyButton!!.visibility)
    }

    @Test
    fun logOutPutListsReportedEvents() {
        // An empty detail still produces the entry "open_idverify: ", with a trailing space.
        DataReportingManage.sendEvent("open_idverify", "")
        DataReportingManage.sendEvent("click_idverify", "执行认证")
        val screen = Robolectric.buildActivity(LogOutPutActivity::class.java).setup().get()
        val list = screen.view<RecyclerView>("rv_log_look")
        // The log screen shows one row for each entry in logList.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("open_idverify: ", "click_idverify: 执行认证"), SDKLoginManager.logList)
    }
}
