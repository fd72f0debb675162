/*
 * Payment module entry that forwards init, with its type, to GMPayManager.onPayInit; context is
 * unused.
 */
package com.galravex.pay

import android.content.Context
import com.galravex.lib.authentication.PayModuleInterface

class PayModuleService : PayModuleInterface {
    override fun payModuleInit(context: Context, type: Int) {
        GMPayManager.onPayInit(type)
    }
}
