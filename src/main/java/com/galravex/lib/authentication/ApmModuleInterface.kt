/*
 * Contract for the APM module; preInit takes no context, while init receives the server's
 * settings.
 */
package com.galravex.lib.authentication

import android.content.Context

interface ApmModuleInterface {
    fun apmModulePreInit()
    fun apmModuleInit(context: Context, tracker: Int, netSampleRate: Double, crash: Int)
}
