/*
 * Holds the SDK's login session and drives its flow. login either auto-logs in with a saved
 * account or opens LoginActivity. A successful path ends in loginSuccess, which stores the user in
 * memory and in SP_LOGIN, informs the game's listener and third-party statistics, and shows the
 * menu on the last game activity. logout clears both stores and hides the menu.
 */
package com.galravex.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.login.presenter.LoadSdkDataCallback
import app.login.request.LoadSdkDataRequest
import app.menu.button.SdkButtonConfig
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.login.bean.LoginBean
import com.galravex.login.listener.SDKLoginListener
import com.galravex.login.view.LoginActivity
import com.galravex.login.view.RealNameActivity
import com.galravex.security.SDKSecurityManager
import com.galravex.tripartite.TripartiteSdkManager
import sdk.common.impl.core.login.LoginHelper
import java.lang.ref.WeakReference

/** 登录状态：当前用户、游戏的回调、SDK 菜单 */
object SDKLoginManager {
    const val SP_LOGIN = "xqhy_sp_login"

    @JvmStatic
    var loginListener: SDKLoginListener? = null

    /** 当前登录的用户，未登录为 null */
    @JvmStatic
    var loginBean: LoginBean? = null
        /**
         * Only loginSuccess and logout replace it. callbackIdentificationSuccess and
         * BindPhoneActivity change its fields in place.
         */
        private set

    /** 账号注销中（1）时登录不提示 */
    @JvmStatic
    var accountLogOffing: Int? = null

    /** 1 = 须绑定手机号（实名后） */
    @JvmStatic
    var bindPhone: Int? = null

    /** 登录模块上报过的事件，供 LogOutPutActivity 查看 */
    @JvmStatic
    val logList = ArrayList<String>()

    /**
     * Weak, so the SDK never keeps a finished game activity alive. login and onResume update it,
     * and loginSuccess reads it.
     */
    private var gameActivity: WeakReference<Activity>? = null

    @JvmStatic
    fun getSMDeviceID(): String? = SDKServiceUtil.getSecurityService()?.getSMDeviceId()

    /** 登录模块启动：加载 SDK 远端配置 */
    @JvmStatic
    fun init(context: Context) {
        // LoadSdkDataCallback handles the loaded config; context is not used.
        val request = LoadSdkDataRequest()
        request.setCallBack(LoadSdkDataCallback())
        request.sendGetRequest()
    }

    /** 有保存的账号则自动登录，否则打开手机号登录页 */
    @JvmStatic
    fun login(activity: Activity) {
        gameActivity = WeakReference(activity)
        val account = SavePasswordLoginAccount.getAccount()
        val password = SavePasswordLoginAccount.getPassword()
        // Auto-login needs both values to be non-empty; otherwise the code login page opens.
        if (account.isNotEmpty() && password.isNotEmpty()) {
            LoginHelper.autoLogin(activity, password, account)
        } else {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    /** 登录成功：保存用户，须实名时打开实名页，通知游戏与三方统计，显示菜单 */
    @JvmStatic
    fun loginSuccess(bean: LoginBean, method: String) {
        loginBean = bean
        bindPhone = bean.bindPhone
        // commit writes synchronously, so these values are on disk before the listener runs.
        // BindPhoneActivity later reads uid and token from this file.
        SDKContextHolder.getContext().getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE).edit()
            .putString("uid", bean.uid)
            .putString("token", bean.token)
            .putString("username", bean.username)
            .putString("xqhy_phone", bean.phone)
            .putInt("xqhy_age_status", bean.ageStatus)
            .commit()
        if (bean.realName == 1) {
            startActivity(Intent(SDKContextHolder.getContext(), RealNameActivity::class.java).putExtra("data", bean))
        }
        // The game hears of success even when the real-name page has just opened. The
        // identification result arrives later through onIdentification.
        loginListener?.onLoginSuccess(bean)
        TripartiteSdkManager.onLogin(method, bean.uid)
        // Shows the menu on the remembered activity now that loginBean is set. Nothing happens if
        // that activity is gone.
        gameActivity?.get()?.let { onResume(it) }
    }

    @JvmStatic
    fun loginFail(msg: String) {
        loginListener?.onLoginFail(msg)
    }

    /** 退出登录：清除用户，停止反外挂，隐藏菜单，通知游戏 */
    @JvmStatic
    fun logout() {
        loginBean = null
        bindPhone = null
        SDKContextHolder.getContext().getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE).edit().clear().commit()
        SDKSecurityManager.logOutForYiDun()
        SdkButtonConfig.getInstance().menuView.hide()
        loginListener?.onLogout()
    }

    /** 实名认证成功 */
    @JvmStatic
    fun callbackIdentificationSuccess(ageStatus: Int) {
        // Setting realName to 0 marks identification as done. With no logged-in user, only the
        // listener is told.
        loginBean?.let {
            it.ageStatus = ageStatus
            it.realName = 0
        }
        loginListener?.onIdentification(ageStatus)
    }

    @JvmStatic
    fun getUserId(): String? = loginBean?.uid

    /** 游戏页面可见：登录后显示 SDK 菜单 */
    @JvmStatic
    fun onResume(activity: Activity) {
        gameActivity = WeakReference(activity)
        // Before login, the activity is only remembered and no menu appears.
        if (loginBean != null) SdkButtonConfig.getInstance().menuView.show(activity)
    }

    @JvmStatic
    fun onPause() {
        SdkButtonConfig.getInstance().menuView.hide()
    }

    /** 从非 Activity 的 context 打开页面时加 NEW_TASK */
    internal fun startActivity(intent: Intent) {
        val context = SDKContextHolder.getContext()
        // Android requires NEW_TASK when an activity is started from a non-Activity context.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
