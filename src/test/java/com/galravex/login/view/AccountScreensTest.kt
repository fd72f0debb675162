/*
 * Drives the account screens in Robolectric against the test server: key and code registration,
 * password change by phone or question, question binding, real-name checks, and the contact and
 * log screens. Each test starts an activity, types into views found by resource name, presses
 * buttons and reads the one toast shown, then waits for server state in LoginRoutes or
 * AccountRoutes to change. Empty or wrong fields are tried first in the screen's own order of
 * checks, so each press must give the next expected error before that field is filled.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.verify.VerifyCodeUtils
import com.galravex.lib.network.net.HttpConstant
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import com.galravex.login.listener.SDKLoginListener
import com.galravex.tripartite.TripartiteSdkManager
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import sdkserver.AccountRoutes
import sdkserver.LoginRoutes
import sdkserver.SdkServer
import testsupport.ServerTest
import java.io.File

class AccountScreensTest : ServerTest() {
    /**
     * Listener events recorded by listen(), for the tests that check login, logout and age
     * callbacks.
     */
    private val events = mutableListOf<String>()

    /**
     * Builds the activity through its full lifecycle, then runs pending main-looper tasks so views
     * and posted work are ready.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Looks views up by resource name; an unknown name fails on the not-null check.
     */
    private fun <V : View> Activity.v(id: String): V = findViewById<V>(resources.getIdentifier(id, "id", packageName))!!
    private fun Activity.type(id: String, text: String) = v<EditText>(id).setText(text)
    private fun str(name: String) = app.getString(app.resources.getIdentifier(name, "string", app.packageName))
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun sp(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * Takes the next started intent off the queue, so a later call sees only starts made after it.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    /** Presses past the 500 ms debounce; the one toast shown, if any. */
    private fun Activity.press(id: String): String? {
        // Resets the click time held in VerifyCodeUtils so presses in quick succession are not
        // dropped by its debounce.
        VerifyCodeUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(VerifyCodeUtils, 0)
        val count = ShadowToast.shownToastCount()
        v<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A toast counts only if exactly one new one appeared during this press; otherwise the
        // result is null, even if an older toast is still the latest.
        return if (ShadowToast.shownToastCount() == count + 1) toast() else null
    }

    private fun listen() {
        events.clear()
        // Replaces the global login listener; onLoginFail is not recorded.
        SDKLoginManager.loginListener = object : SDKLoginListener {
            override fun onLoginSuccess(bean: LoginBean) { events += "login ${bean.username}" }
            override fun onLoginFail(msg: String) {}
            override fun onLogout() { events += "logout" }
            override fun onIdentification(ageStatus: Int) { events += "age $ageStatus" }
        }
    }

    /**
     * Presses send-code, waits for the button to disable as its countdown starts, and returns the
     * code the server issued for that phone.
     */
    private fun sendCode(a: Activity, phone: String): String {
        a.press("tv_send_code")
        waitUntil { !a.v<TextView>("tv_send_code").isEnabled }
        assertEquals(str("code_send_success"), toast())
        return LoginRoutes.uidCodes[phone]!!
    }

    @Test
    fun keyRegister() {
        val cls = KeyRegisterActivity::class.java
        // Turns on the third-party statistics module so the register event reaches MobclickAgent;
        // it is turned off again at the end of the test.
        HttpConstant.SDK_TRIPARTITE = HttpConstant.UMENG_TRIPARTITE; HttpConstant.SDK_UM_KEY = "u1"; HttpConstant.SDK_UM_CHANNEL = "uc"
        TripartiteSdkManager.tripartiteSdkInit(1)
        val a = start(cls, Intent(app, cls).putExtra("account", "kuser").putExtra("password", "kpass1"))
        assertEquals("kuser", a.v<EditText>("et_account").text.toString())
        assertEquals("kpass1", a.v<EditText>("et_password").text.toString())
        a.type("et_account", "")
        assertEquals(str("input_account"), a.press("btn_register"))
        // The account field drops the space, so spaces cannot be typed into an account.
        a.type("et_account", "k user")
        assertEquals("kuser", a.v<EditText>("et_account").text.toString())
        a.type("et_password", "")
        assertEquals(str("input_password"), a.press("btn_register"))
        a.type("et_password", "kpass2")
        // A successful registration saves a picture of the account to the gallery, shown by the
        // toast and by a .jpg in the DCIM folder beside the storage root.
        assertEquals(str("save_to_gallery"), a.press("btn_register"))
        assertTrue(File(a.getExternalFilesDir(null)!!.path.substringBefore("/Android"), "DCIM").list()!!.any { it.endsWith(".jpg") })
        waitUntil { a.isFinishing }
        assertEquals("kpass2", LoginRoutes.accounts["kuser"]!!.password)
        // The account and password are kept in sp_account as well as by SavePasswordLoginAccount.
        assertEquals("kuser/kpass2", sp("sp_account").run { "${getString("account", "")}/${getString("password", "")}" })
        assertEquals("kuser", SavePasswordLoginAccount.getAccount())
        assertEquals("onEvent:__register:{userid=${LoginRoutes.accounts["kuser"]!!.uid}}", MobclickAgent.events.last())
        TripartiteSdkManager.tripartiteSdkInit(0)
    }

    @Test
    fun codeRegisterLogsOff() {
        val a = start(CodeRegisterActivity::class.java)
        // Register stays disabled until a code has been filled in.
        assertFalse(a.v<View>("btn_register").isEnabled)
        assertEquals(str("please_input_phone"), a.press("tv_send_code"))
        assertEquals(str("please_input_phone"), a.press("btn_register"))
        a.type("et_account", "13800000001")
        assertEquals(str("input_code"), a.press("btn_register"))
        a.type("et_code", sendCode(a, "13800000001"))
        assertTrue(a.v<View>("btn_register").isEnabled)
        a.press("btn_register")
        waitUntil { a.isFinishing }
        // After this registration the server lists the phone as logging off, so the second attempt
        // below is refused.
        assertTrue("13800000001" in LoginRoutes.loggingOff)

        val b = start(CodeRegisterActivity::class.java)
        // Sets a known code for the phone directly on the server, skipping the send step.
        LoginRoutes.uidCodes["13800000001"] = "246810"
        b.type("et_account", "13800000001")
        b.type("et_code", "246810")
        b.press("btn_register")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // A phone that is logging off gets a dialog rather than a toast.
        assertEquals(str("str_account_logOff_register_error"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The dialog's link opens key registration and closes this screen.
        b.press("tv_password_register")
        assertEquals(KeyRegisterActivity::class.java.name, started())
        assertTrue(b.isFinishing)
    }

    /**
     * Shared by the phone and forget-password screens: creates an account, walks the seven error
     * toasts, checks the show-password box, then changes the password with a real code and expects
     * a logout.
     */
    private fun changePassword(cls: Class<out PhoneChangePwdActivity>, user: String, phone: String): PhoneChangePwdActivity {
        LoginRoutes.newAccount(user, "oldpw1", phone)
        val a = start(cls)
        // Entry i is typed after toast i, filling the field whose check just failed; for example
        // 123 is too short and gives password_min_size, newpw1 passes it, and newpw2 in the
        // confirm field gives password_different.
        val checks = listOf("account" to user, "phone" to phone, "code" to "1", "newpwd" to "123", "newpwd" to "newpw1", "again" to "newpw2")
        val toasts = listOf("please_input_account", "please_input_phone", "input_code", "please_input_new_password",
            "password_min_size", "again_input_new_pwd", "password_different")
        toasts.forEachIndexed { i, name ->
            assertEquals(str(name), a.press("btn_forget_pwd_submit"))
            // getOrNull leaves the last toast with nothing to type, since there is no eighth
            // entry.
            checks.getOrNull(i)?.let { a.type("edit_forget_pwd_" + it.first, it.second) }
        }
        val pwd = a.v<EditText>("edit_forget_pwd_newpwd")
        a.v<CheckBox>("cb_show_password").isChecked = true
        assertTrue(pwd.transformationMethod is HideReturnsTransformationMethod)
        a.v<CheckBox>("cb_show_password").isChecked = false
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
        // With matching passwords, code 1 reaches the server, which answers with its wrong-code
        // message 验证码错误.
        a.type("edit_forget_pwd_again", "newpw1")
        a.press("btn_forget_pwd_submit")
        waitUntil { toast() == "验证码错误" }
        a.type("edit_forget_pwd_code", sendCode(a, phone))
        listen()
        a.press("btn_forget_pwd_submit")
        // A password change ends the session, which arrives as onLogout.
        waitUntil { "logout" in events }
        assertEquals("newpw1", LoginRoutes.accounts[user]!!.password)
        return a
    }

    @Test
    fun phoneChangeAndForgetPassword() {
        val a = changePassword(PhoneChangePwdActivity::class.java, "puser", "13900000002")
        // The phone screen shows the change-password title and a link to the question screen; the
        // forget-password subclass hides that link and shows its own title.
        assertEquals(str("change_password"), a.v<TextView>("title").text.toString())
        a.press("tvgoto_pwdchange")
        assertEquals(QuestionChangePwdActivity::class.java.name, started())
        val f = changePassword(ForGetPasswordActivity::class.java, "fuser", "13900000003")
        assertEquals(View.GONE, f.v<View>("tvgoto_pwdchange").visibility)
        assertEquals(str("forget_password"), f.v<TextView>("title").text.toString())
    }

    @Test
    fun questionChangePassword() {
        LoginRoutes.newAccount("quser", "oldpw1")
        AccountRoutes.questions["quser"] = "pet" to "cat"
        val a = start(QuestionChangePwdActivity::class.java)
        // Each triple holds the expected toast, the field to fill and the text; the answer is
        // typed with a space in it.
        listOf(Triple("please_input_account", "edit_username", "quser"), Triple("please_input_question", "edit_question", "pet"),
            Triple("please_input_answer", "edit_answer", "d og"), Triple("please_input_new_password", "edit_new_pwd", "newpw1")).forEach {
            assertEquals(str(it.first), a.press("tv_submit"))
            a.type(it.second, it.third)
        }
        // The answer field drops spaces, as the account field does.
        assertEquals("dog", a.v<EditText>("edit_answer").text.toString())
        a.press("tv_submit")
        // A wrong answer still reaches the server once but leaves the password unchanged.
        waitUntil { SdkServer.callsTo("/api/account/change_pwd_question").size == 1 }
        assertEquals("oldpw1", LoginRoutes.accounts["quser"]!!.password)
        a.type("edit_answer", "cat")
        a.press("tv_submit")
        waitUntil { LoginRoutes.accounts["quser"]!!.password == "newpw1" }
    }

    @Test
    fun bindQuestion() {
        LoginRoutes.newAccount("buser", "pw1234", "13700000004")
        // The bind screen reads the user name and phone from xqhy_sp_login.
        sp("xqhy_sp_login").edit().putString("username", "buser").putString("xqhy_phone", "13700000004").commit()
        val a = start(BindQuestionActivity::class.java)
        assertEquals("13700000004", a.v<TextView>("tv_phone").text.toString())
        listOf(Triple("please_input_question", "edit_question", "pet"), Triple("please_input_answer", "edit_answer", "cat"),
            Triple("please_phone_code", "edit_code", "000000")).forEach {
            assertEquals(str(it.first), a.press("tv_submit"))
            a.type(it.second, it.third)
        }
        a.press("tv_submit")
        // The code 000000 was never issued, so the server refuses it first.
        waitUntil { toast() == "验证码错误" }
        a.type("edit_code", sendCode(a, "13700000004"))
        a.press("tv_submit")
        waitUntil { a.isFinishing }
        assertEquals("pet" to "cat", AccountRoutes.questions["buser"])
    }

    @Test
    fun realName() {
        // realName = 1 makes the server ask for identity verification after login.
        LoginRoutes.newAccount("ruser", "pw1234").realName = 1
        sp("sp_account").edit().putString("account", "ruser").putString("password", "pw1234").commit()
        SavePasswordLoginAccount.saveAccount("ruser", "pw1234")
        listen()
        // Logs in with the saved account from a plain activity; the login flow then starts
        // RealNameActivity.
        SDKLoginManager.login(Robolectric.buildActivity(Activity::class.java).setup().get())
        waitUntil { "login ruser" in events }
        val intent = shadowOf(app).nextStartedActivity.also { assertEquals(RealNameActivity::class.java.name, it.component!!.className) }
        val a = start(RealNameActivity::class.java, intent)
        // The description text is loaded from the server asynchronously.
        waitUntil { a.v<TextView>("text").text.toString() == AccountRoutes.desc }
        assertEquals("请输入姓名", a.press("btn_bind"))
        a.type("et_account", "张三")
        assertEquals("请输入身份证号", a.press("btn_bind"))
        a.type("et_card", "11010120101010123X")
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val net = cm.activeNetworkInfo
        // With no active network, pressing bind only shows the network-error toast; the network is
        // restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("网络不给力哦！请检查网络", a.press("btn_bind"))
        shadowOf(cm).setActiveNetworkInfo(net)
        a.press("btn_bind")
        waitUntil { a.isFinishing }
        // Successful verification stores age status 1, reports it through onIdentification and
        // moves on to BindPhoneActivity.
        assertEquals(1, sp("xqhy_sp_login").getInt("xqhy_age_status", 0))
        assertTrue("age 1" in events)
        assertEquals(BindPhoneActivity::class.java.name, started())
        // A second password login follows verification, and the server's account then holds age
        // status 1.
        waitUntil { SdkServer.callsTo("/api/login/password").size == 2 }
        assertEquals(1, LoginRoutes.accounts["ruser"]!!.ageStatus)

        // Back closes the screen in both passes; events is not cleared, so the count of one after
        // the second pass shows that only the screen opened with the login intent logged out.
        for (i in listOf(intent, Intent(app, RealNameActivity::class.java))) {
            val b = start(RealNameActivity::class.java, i)
            b.press("iv_back")
            assertTrue(b.isFinishing && events.count { it == "logout" } == 1)
        }
    }

    @Test
    fun contactAndLogScreens() {
        val a = start(ContactServiceActivity::class.java)
        a.press("ivback")
        assertTrue(a.isFinishing)
        // The event is added to logList as "name: text", and the log screen's adapter shows every
        // entry.
        DataReportingManage.sendEvent("open_idverify", "test")
        val l = start(LogOutPutActivity::class.java)
        val rv = l.v<RecyclerView>("rv_log_look")
        assertEquals(SDKLoginManager.logList.size, rv.adapter!!.itemCount)
        assertEquals("open_idverify: test", SDKLoginManager.logList.last())
        l.press("iv_back")
        assertTrue(l.isFinishing)
    }
}
