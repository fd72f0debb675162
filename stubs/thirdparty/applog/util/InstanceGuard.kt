// Stand-in for the ByteDance AppLog (Ocean Engine) SDK instance guard.
package thirdparty.applog.util

import android.util.Log

object InstanceGuard {
    /** True (and logs [msg]) when [initialized] is set, so the caller skips a second init. */
    @JvmStatic fun check(initialized: Boolean, msg: String): Boolean {
        if (initialized) Log.w("AppLog", msg)
        return initialized
    }

    @JvmStatic fun flag(value: Boolean) = if (value) "yes" else "no"
}
