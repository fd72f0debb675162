package com.galravex.login.bean

import java.io.Serializable

/** 登录结果；realName == 1 须实名，bindPhone == 1 须绑定手机 */
class LoginBean(
    var uid: String = "",
    var token: String = "",
    var username: String = "",
    var phone: String = "",
    var ageStatus: Int = 0,
    var realName: Int = 0,
    var bindPhone: Int = 0
) : Serializable
