/*
 * Stores one account-and-password pair in private preferences, and each save replaces the previous
 * pair through a synchronous commit. Both getters return an empty string when nothing is saved,
 * and login treats that as no saved account.
 */
package com.galravex.login

import android.content.Context
import com.galravex.lib.SDKContextHolder

/** 保存最近一次账号密码登录的账号，SDKLoginManager.login 用它自动登录 */
object SavePasswordLoginAccount {
    private const val SP_NAME = "xqhy_sp_password_account"

    private fun sp() = SDKContextHolder.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun saveAccount(account: String, password: String) {
        sp().edit().putString("account", account).putString("password", password).commit()
    }

    @JvmStatic
    fun getAccount(): String = sp().getString("account", "") ?: ""

    @JvmStatic
    fun getPassword(): String = sp().getString("password", "") ?: ""
}
