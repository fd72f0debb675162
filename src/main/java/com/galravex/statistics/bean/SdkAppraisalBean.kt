/*
 * A plain mutable holder for the server's per-module integer switches, a network sample rate, a
 * VIP level and an optional nested set of temporary credentials with an expiry. Every field is
 * zero or null until it is filled.
 */
package com.galravex.statistics.bean

/** SDK 鉴权结果：各模块是否开通（1 开通）及阿里 sls 信息 */
class SdkAppraisalBean {
    var statistical: Int = 0
    var login: Int = 0
    var pay: Int = 0
    var tripartite: Int = 0
    var tracker: Int = 0
    var netSampleRate: Double = 0.0
    var crash: Int = 0
    var vip_level: Int = 0
    var stsToken: StsToken? = null

    class StsToken {
        var accessKeyId: String? = null
        var accessKeySecret: String? = null
        var securityToken: String? = null
        var logstore: String? = null
        var project: String? = null
        var endpoint: String? = null
        var expiration: String? = null
    }
}
