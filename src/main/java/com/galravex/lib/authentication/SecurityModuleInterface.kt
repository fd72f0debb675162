/*
 * Security module contract: initialised with a context, returns a non-null device id string.
 */
package com.galravex.lib.authentication

import android.content.Context

interface SecurityModuleInterface {
    fun securityModuleInit(context: Context)
    fun getSMDeviceId(): String
}
