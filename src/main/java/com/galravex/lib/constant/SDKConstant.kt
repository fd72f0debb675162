/*
 * Keeps SDK-wide settings as mutable globals that other code fills in and reads: logging,
 * tracking, app key, id, channel, Aliyun log-service credentials and channel init flags.
 * BUILD_ENVIRONMENT is a fixed value, and isTesting reads it.
 */
package com.galravex.lib.constant

/**
 * VERSION_NAME repeats the text of GMSDKUtil.SDKVersionName, but the two are separate constants,
 * so a version change must update both.
 */
object SDKConstant {
    //版本号
    const val VERSION_NAME = "1.3.2"

    var IS_LOG = false

    var IS_BOX = false

    //错误打点类型
    var USE_TRACKER = 0

    //sdk appkey
    var SDK_APP_KEY = ""

    //sdk appid
    var SDK_APP_ID = ""

    //sdk渠道
    var SDK_CHANNEL = ""

    var ALIYUN_SECURITY_TOKEN = ""
    var ALIYUN_ACCESS_KEY_ID = ""
    var ALIYUN_ACCESS_KEY_SECRET = ""
    var ALIYUN_PROJECT = ""
    var ALIYUN_LOGSTORE = ""
    var ALIYUN_LOGSTORE_APM = ""
    var ALIYUN_ENDPOINT = ""
    var ALIYUN_EXPIRATION = ""

    //sdk TAG
    val SDK_TAG = "SDKConfigure"

    //渠道参数
    var IS_INIT_LOGIN = false //是否初始化登录
    var IS_INIT_PAY = false //是否初始化支付
    var USER_AGENT = ""
    var OAID_ERROR = ""
    val BUILD_ENVIRONMENT: String = "product"

    /**
     * With BUILD_ENVIRONMENT fixed at "product", this returns false; it returns true only when
     * that value is "check".
     */
    fun isTesting(): Boolean {
        return "check" == BUILD_ENVIRONMENT
    }
}
