/*
 * Fulfils SecurityModuleInterface by handing setup and device-ID lookup to SDKSecurityManager,
 * with log lines written around setup.
 */
package com.galravex.security

import android.content.Context
import android.util.Log
import com.galravex.lib.authentication.SecurityModuleInterface
import com.galravex.lib.constant.SDKConstant

class SecurityModuleService : SecurityModuleInterface{

    override fun securityModuleInit(context: Context) {
        Log.e(SDKConstant.SDK_TAG, "安全模块服务初始化--------")
        SDKSecurityManager.initSecurity(context)
        Log.e(SDKConstant.SDK_TAG, "安全模块服务初始化完成")
    }

    /**
     * Returns SDKSecurityManager's device ID unchanged; nothing is cached here.
     */
    override fun getSMDeviceId(): String {
        return SDKSecurityManager.getSMDeviceID()
    }
}
