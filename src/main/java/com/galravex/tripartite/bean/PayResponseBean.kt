/*
 * Payment response data, whose status, pay_way, content fields and postback flags
 * CheckOrderStatusCallback reads; strings default to empty and both flags to false.
 */
package com.galravex.tripartite.bean

data class PayResponseBean(
    var order: String? = "",
    var data: String? = "",
    var url: String? = "",
    var referer: String? = "",
    var mWeb_url: String? = "",
    var order_no: String? = "",
    var pay_way: String? = "",
    var contentType: String? = "",
    var contentName: String? = "",
    var amount: String? = "",
    var uid: String? = "",
    var status: String? = "",
    var is_postback: Boolean = false,
    var is_postback_money: Boolean = false
)
