package com.galravex.security.bean

/** 反外挂SDK参数：ydSwitch > 0 为关闭 */
class AlBean(
    var ydSwitch: Int = 0,
    var productId: String = "",
    var htpBusinessId: String = "",
    var pCheatBusinessId: String = "",
)
