/*
 * Uses the default base URL; the data class comes from the callback's type argument.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

/** 加载 SDK 远端配置 */
class LoadSdkDataRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/sdk/load_data"
}
