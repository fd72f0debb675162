/*
 * Contract for the pay module, found reflectively through SDKServiceUtil.getPayService.
 */
package com.galravex.lib.authentication

import android.content.Context

interface PayModuleInterface {
    fun payModuleInit(context: Context, type: Int)
}
