/*
 * Contract for the login module, looked up by class name through SDKServiceUtil, with lifecycle
 * hooks and user id access.
 */
package com.galravex.lib.authentication

import android.app.Activity
import android.content.Context

interface LoginModuleInterface {
    fun loginModuleInit(context: Context, type: Int)
    fun onResume(activity: Activity)
    fun onPause()
    fun getUserId(): String?
    fun logout()
}
