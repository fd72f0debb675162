package com.galravex.lib

import android.content.Context

/**
 * The contexts the SDK works with: the application's (set by preInit) and the game's activity
 * (set by init).
 */
object SDKContextHolder {
    private var applicationContext: Context? = null
    private var sdkContext: Context? = null

    @JvmStatic
    fun setApplicationContext(context: Context) {
        applicationContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun getApplicationContext(): Context = applicationContext ?: sdkContext!!.applicationContext

    @JvmStatic
    fun setSDKContext(context: Context) {
        sdkContext = context
        if (applicationContext == null) setApplicationContext(context)
    }

    /** The game's context, or the application's before init. */
    @JvmStatic
    fun getContext(): Context = sdkContext ?: getApplicationContext()
}
