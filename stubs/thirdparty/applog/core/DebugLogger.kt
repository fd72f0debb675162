// Stand-in for the ByteDance AppLog (Ocean Engine) SDK debug logger.
package thirdparty.applog.core

fun interface DebugLogger {
    fun log(message: String, throwable: Throwable?)
}
