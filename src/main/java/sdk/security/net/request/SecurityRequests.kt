/*
 * Four request types for the security module, each differing only in the endpoint path returned by
 * setUrl. Sending and response handling come from AbsBaseRequest.
 */
package sdk.security.net.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 反外挂SDK参数 */
class SecurityConfigRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/security/config"
}

/** 易盾初始化400：用 sdkData 换取配置数据 */
class YiDunInitRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/security/init"
}

/** 进入游戏上报 */
class DataReportRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/security/report"
}

/** 场景数据检测上报 */
class SceneCheckRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/security/scene"
}
