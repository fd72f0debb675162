/*
 * Presenter for account-and-password login. initBeforeView reads any preset account and password
 * from the view's data and installs the model callback. loginWithPassword stores the entered
 * credentials in fields and asks PasswordLoginModel to log in. On success the callback reads those
 * same fields, so it saves whatever the latest attempt set, writes them to the sp_account
 * preferences and SavePasswordLoginAccount, reports a register event and clears all activities; on
 * failure it shows the server message.
 */
package app.login.presenter

import android.content.Context
import app.login.contract.PasswordLoginPresenterContract
import app.login.contract.PasswordLoginView
import app.login.model.PasswordLoginModel
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import com.galravex.tripartite.TripartiteSdkManager

/**
 * PasswordLoginPresenter —— 密码登录的 Presenter。
 *
 * 将登录请求转发给 [PasswordLoginModel]，回调中清空 Activity 栈或 GMToastUtils 提示。
 * 页面初始化时从 View 的 data 中读取传入的账号密码，
 * 登录成功后将账号密码保存到 SharedPreferences 和 [SavePasswordLoginAccount]。
 */
class PasswordLoginPresenter : BaseMvpPresenter<PasswordLoginView>(), PasswordLoginPresenterContract {

    private val accountModel = PasswordLoginModel()

    /**
     * Shared by loginWithPassword and the success callback; they stay null if the view has no data
     * and no login has been made.
     */
    private var account: String? = null
    private var password: String? = null

    /** 账号（从 View data 传入） */
    override fun getAccount(): String? = account

    /** 密码 */
    override fun getPassword(): String? = password

    override fun initBeforeView() {
        // 读取 View 传入的账号密码
        view.data?.let {
            // Missing keys fall back to empty strings, and saving on success skips empty values.
            account = it.getString("account", "")
            password = it.getString("password", "")
        }

        // 设置登录回调：成功保存账号密码 → 清空 Activity 栈；失败提示错误
        accountModel.setLoginCallback(object : PasswordLoginModel.LoginCallback {
            override fun onSuccess(data: ResponseBean<LoginBean?>) {
                // Nothing is saved when either value is null or empty; the values are copied into
                // locals before they are written.
                if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    val mAccount = account!!
                    val mPassword = password!!
                    // 保存到 SharedPreferences
                    SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE).edit().apply {
                        putString("account", mAccount)
                        putString("password", mPassword)
                        // commit writes synchronously, so the preferences are stored before
                        // clearAllActivity runs below.
                        commit()
                    }
                    // 保存到 SavePasswordLoginAccount
                    SavePasswordLoginAccount.saveAccount(mAccount, mPassword)
                }
                // 一键注册成功：上报三方注册
                data.data?.let { TripartiteSdkManager.onRegister("password", it.uid) }
                // 登录成功 → 清空所有 Activity
                BaseActivity.clearAllActivity()
            }

            override fun onFailure(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }
        })
    }

    /** 密码登录 */
    override fun loginWithPassword(account: String, password: String) {
        this.account = account
        this.password = password
        val requestParams = LinkedHashMap<String, Any>().apply {
            put("username", account)
            put("password", password)
        }
        // The map sent carries the keys username and password.
        accountModel.loginWithPhoneCode(requestParams)
    }
}
