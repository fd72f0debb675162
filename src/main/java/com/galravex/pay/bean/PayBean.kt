/*
 * Carries order and role data to PayActivity inside an Intent. Every field defaults to an empty
 * string, so an unset required field fails the emptiness check in getPayGame.
 */
package com.galravex.pay.bean

import java.io.Serializable

class PayBean : Serializable {
    var game_id: String = ""
    var role_id: String = ""
    var server_id: String = ""
    var role_name: String = ""
    var server_name: String = ""
    var trade_no: String = ""
    var price: String = ""
    var props_name: String = ""
    var payplatform2cp: String = ""
    var userId: String = ""
    var main_server_id: String = ""
    var prodid: String = ""
    var role_level: String = ""
    var job_id: String = ""
    var job_name: String = ""
}
