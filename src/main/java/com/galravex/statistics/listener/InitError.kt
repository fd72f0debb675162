package com.galravex.statistics.listener

/**
 * 描述:初始化异常
 *
 */
enum class InitError(val code: Int, val msg: String) {
    /**
     * 参数appId异常
     */
    ARG_ERROR_APP_ID(100, "初始化参数appId异常"),

    /**
     * 参数appKey异常
     */
    ARG_ERROR_APP_KEY(101, "初始化参数appKey异常"),

    /**
     * 参数channel异常
     */
    ARG_ERROR_CHANNEL(102, "初始化参数channel异常"),

    /**
     * 初始化异常
     */
    EXCEPTION(200, "初始化异常"),

    /**
     * 鉴权失败,返回数据异常
     */
    RULE_FAIL_RESPONSE(300, "鉴权失败,返回数据异常"),

    /**
     * 鉴权失败,返回data数据异常
     */
    RULE_FAIL_RESPONSE_DATA(301, "鉴权失败,返回数据异常"),
}
