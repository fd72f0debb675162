// Stand-in for the ByteDance AppLog (Ocean Engine) SDK config.
package thirdparty.applog.core

class AppLogConfig(val appId: String, val channel: String) {
    var paramProcessor: ParamProcessor? = null
    var debugLogger: DebugLogger? = null
    var debugMode = false
    var autoTrack = false
    var enableDeviceId = false
    var encrypt = true
    var enableAbTest = false
    var statsName: String? = null
}
