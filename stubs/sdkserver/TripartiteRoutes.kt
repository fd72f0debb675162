// Stand-in SDK server: the tripartite area's paths (pay postback: a placed order's state, and whether
// the game reports the purchase to its attribution SDK).
package sdkserver

object TripartiteRoutes {
    /** Whether a paid order is to be reported (is_postback), and with its amount (is_postback_money). */
    @Volatile var postback = true
    @Volatile var postbackMoney = true

    fun install() {
        postback = true
        postbackMoney = true
        // The order's state in PayRoutes: paid (markPaid) answers "success" with its pay way, else "fail".
        SdkServer.route("/api/pay/postback") { call ->
            val order = PayRoutes.orders[call.params["order_no"]] ?: return@route SdkServer.fail(404, "no such order")
            val name = order.params["props_name"].orEmpty()
            SdkServer.ok(
                mapOf(
                    "order_no" to order.orderNo,
                    "status" to if (order.paid) "success" else "fail",
                    "pay_way" to order.payWay.toString(),
                    "amount" to order.params["price"].orEmpty(),
                    "contentType" to name,
                    "contentName" to name,
                    "is_postback" to (order.paid && postback),
                    "is_postback_money" to (order.paid && postbackMoney)
                )
            )
        }
    }
}
