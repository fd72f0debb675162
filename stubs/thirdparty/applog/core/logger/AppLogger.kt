// Stand-in for the ByteDance AppLog (Ocean Engine) SDK logger.
package thirdparty.applog.core.logger

import android.util.Log

class AppLogger private constructor() {
    fun error(tags: List<String>, msg: String, t: Throwable?) { Log.e("AppLog", "$tags $msg", t) }

    companion object {
        private val instance = AppLogger()
        @JvmStatic fun getInstance() = instance
    }
}
