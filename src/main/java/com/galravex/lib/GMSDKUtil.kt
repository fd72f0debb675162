/*
 * Holds process-wide SDK version values plus mutable flags for initialization success and whether
 * the security module is used.
 */
package com.galravex.lib

object GMSDKUtil {

    // TAG
    private const val TAG = "GMSDKUtil"

    //版本号
    val SDKVersionCODE: Int = 2
    //版本名
    val SDKVersionName: String = "1.3.2"

    //是否初始化成功
    var inited: Boolean = false
    var USE_SECURITY_MODULE = true

}
