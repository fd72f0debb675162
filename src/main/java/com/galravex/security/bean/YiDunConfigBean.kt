package com.galravex.security.bean

/** 易盾初始化400后服务端下发的配置数据 */
class YiDunConfigBean(var configData: String = "")
