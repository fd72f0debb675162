/*
 * Adapts LoginModuleInterface to the SDKLoginManager singleton. Each call forwards directly, so
 * the session state lives in SDKLoginManager. loginModuleInit ignores type and only starts the
 * remote config load.
 */
package com.galravex.login

import android.app.Activity
import android.content.Context
import com.galravex.lib.authentication.LoginModuleInterface

/** 登录模块服务：SDKServiceUtil 按类名找到它，转给 SDKLoginManager */
class LoginModuleService : LoginModuleInterface {
    override fun loginModuleInit(context: Context, type: Int) = SDKLoginManager.init(context)

    override fun onResume(activity: Activity) = SDKLoginManager.onResume(activity)

    override fun onPause() = SDKLoginManager.onPause()

    override fun getUserId(): String? = SDKLoginManager.getUserId()

    override fun logout() = SDKLoginManager.logout()
}
