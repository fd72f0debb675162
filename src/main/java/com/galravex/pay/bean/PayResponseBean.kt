/*
 * Holds a payment response as nullable strings read from JSON, with mWeb_url mapped from the
 * "mweb_url" key.
 */
package com.galravex.pay.bean

import com.urlhttp.annotation.JsonKey

data class PayResponseBean(
    var order: String? = "",
    var data: String? = "",
    var url: String? = "",
    var referer: String? = "",
    @field:JsonKey("mweb_url")
    var mWeb_url: String? = "",
    var order_no: String? = "",
    var status: String? = ""
)
