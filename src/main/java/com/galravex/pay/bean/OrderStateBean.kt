package com.galravex.pay.bean

/** 订单状态: status "paid" 已支付, pay_way 支付方式 */
data class OrderStateBean(
    var order_no: String = "",
    var status: String = "",
    var pay_way: Int = 0
)
