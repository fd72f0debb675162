// Stand-in SDK server: the pay area's paths (place order, order state, the billing page).
// Billing is a stand-in: an order stays unpaid unless a test calls markPaid.
package sdkserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object PayRoutes {
    /** A placed order: the place-order request's own params, and whether it was paid and how. */
    class Order(val orderNo: String, val params: Map<String, String>) {
        @Volatile var paid = false
        @Volatile var payWay = 0
    }

    /** Orders by order number (also read by the tripartite postback path). */
    val orders = ConcurrentHashMap<String, Order>()
    private val counter = AtomicInteger()

    private val required = listOf("price", "role_id", "role_name", "server_id", "server_name")

    fun install() {
        val base = SdkServer.start()
        orders.clear()
        SdkServer.route("/api/pay/order") { call ->
            val missing = required.firstOrNull { call.params[it].isNullOrEmpty() }
            if (missing != null) return@route SdkServer.fail(400, "$missing missing")
            val price = call.params["price"]!!.toDoubleOrNull()
            if (price == null || price <= 0) return@route SdkServer.fail(400, "price must be a positive number")
            val no = "GM" + System.currentTimeMillis() + counter.incrementAndGet()
            orders[no] = Order(no, call.params)
            SdkServer.ok(mapOf("order_no" to no, "mweb_url" to "$base/pay/h5?order_no=$no"))
        }
        SdkServer.route("/api/pay/query") { call ->
            val order = orders[call.params["order_no"]] ?: return@route SdkServer.fail(404, "no such order")
            SdkServer.ok(
                mapOf(
                    "order_no" to order.orderNo,
                    "status" to if (order.paid) "paid" else "unpaid",
                    "pay_way" to order.payWay
                )
            )
        }
        // The billing page the pay URL opens: it takes no payment and answers unpaid.
        SdkServer.route("/pay/h5") { call ->
            SdkServer.ok(mapOf("order_no" to call.params["order_no"].orEmpty(), "status" to "unpaid"))
        }
    }

    /** Marks an order paid with a pay way; only a test's own call does this. */
    fun markPaid(order: String, payWay: Int) {
        orders[order]!!.apply {
            paid = true
            this.payWay = payWay
        }
    }
}
