/*
 * Tests GMPayManager and PayActivity end to end: payment permission set by onPayInit, checks on
 * required PayBean fields, placing an order on the test server, and the order-state query when the
 * screen comes back. pay() turns permission on, asks GMPayManager to pay from a plain game
 * activity, builds PayActivity from the started intent, presses pay and waits for the first
 * callback. Cb records each callback as a line of text so the order of results can be compared as
 * a list.
 */
package com.galravex.pay

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.callback.IPaySuccessCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import sdkserver.PayRoutes
import testsupport.ServerTest

class PayTest : ServerTest() {
    class Cb : IPaySuccessCallback {
        val got = mutableListOf<String>()
        override fun payResultSuccess(payType: Int, order: String) { got += "paid $payType $order" }
        override fun payResultError(msg: String) { got += "payError $msg" }
        override fun orderResultSuccess(order: String, payType: Int) { got += "order $order" }
        override fun orderResultError(msg: String) { got += "orderError $msg" }
    }

    /**
     * A complete bean; tests blank one field at a time to reach each check.
     */
    private fun bean(price: String = "6") = PayBean().apply {
        this.price = price; role_id = "r1"; role_name = "hero"; server_id = "s1"; server_name = "S1"
        props_name = "60 gems"; prodid = "p60"
    }

    /** The game's activity, which calls GMPayManager. */
    private val game by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Resolves a string resource by name through ProxyUtils.
     */
    private fun str(name: String) = app.getString(ProxyUtils.getString(app, name))

    /** Opens the pay screen through GMPayManager and presses pay. */
    private fun pay(cb: Cb, b: PayBean = bean()): ActivityController<PayActivity> {
        GMPayManager.onPayInit(1)
        GMPayManager.getPayGame(game, b, cb)
        val c = Robolectric.buildActivity(PayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        c.get().findViewById<View>(ProxyUtils.getControl(app, "btn_pay")).performClick()
        waitUntil { cb.got.isNotEmpty() }
        return c
    }

    @Test
    fun withoutPermissionToastAndNothingOpens() {
        // Permission 0 blocks payment with a toast before any field check, opening no screen and
        // calling no callback.
        GMPayManager.onPayInit(0)
        val cb = Cb()
        GMPayManager.getPayGame(game, bean(), cb)
        assertEquals(str("xqhy_pay_no_payment_permission"), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(cb.got.isEmpty())
    }

    @Test
    fun completeBeanOpensPayActivityIncompleteReportsAnError() {
        GMPayManager.onPayInit(1)
        val cb = Cb()
        GMPayManager.getPayGame(game, bean(), cb)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PayActivity::class.java.name, intent.component?.className)
        assertEquals("p60", (intent.getSerializableExtra("payBean") as PayBean).prodid)
        // Each lambda blanks one required field; each must start nothing and report the same
        // empty-parameter error, giving five identical entries.
        listOf<PayBean.() -> Unit>({ price = "" }, { role_id = "" }, { role_name = "" },
            { server_id = "" }, { server_name = "" }).forEach {
            GMPayManager.getPayGame(game, bean().apply(it), cb)
            assertNull(shadowOf(app).nextStartedActivity)
        }
        assertEquals(List(5) { "payError 支付参数可能为空" }, cb.got)
    }

    @Test
    fun placingTheOrder() {
        val cb = Cb()
        pay(cb)
        // The server holds exactly one order, and its id is the one given to orderResultSuccess.
        val order = PayRoutes.orders.keys.single()
        assertEquals(listOf("order $order"), cb.got)
        val row = PayOrderSql.query()!!.single()
        assertEquals(listOf(order, "6", "p60"), listOf(row.order, row.price, row.prodId))
        // After the order, a view intent opens a payment address containing the order id.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.contains(order))
        // refused by the server: its msg reaches orderResultError, nothing is stored or opened
        listOf("0", "abc").forEach {
            val refused = Cb()
            pay(refused, bean(it))
            assertEquals(listOf("orderError price must be a positive number"), refused.got)
        }
        // Only the first order was stored, and the refused ones started no view intent.
        assertEquals(1, PayOrderSql.query()!!.size)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun comingBackAsksTheOrderState() {
        val unpaid = Cb()
        val c = pay(unpaid)
        // Stopping and restarting the screen makes it ask the server for the order state; unpaid
        // ends in payError with the unpaid message, and the screen closes.
        c.pause().stop().restart()
        waitUntil { unpaid.got.size == 2 }
        assertEquals("payError " + str("xqhy_pay_unpaid"), unpaid.got[1])
        assertTrue(c.get().isFinishing)

        val paid = Cb()
        val c2 = pay(paid)
        val order = paid.got[0].removePrefix("order ")
        // Marking the order paid with type 2 on the server makes the state query end in
        // payResultSuccess with that type.
        PayRoutes.markPaid(order, 2)
        c2.pause().stop().restart()
        waitUntil { paid.got.size == 2 }
        assertEquals("paid 2 $order", paid.got[1])
        assertTrue(c2.get().isFinishing)
        // back on the pay screen reports the cancel, as the cancel button does
        val back = Cb()
        val screen = pay(back).get()
        // A full down-and-up pair is dispatched so the back key is handled as a complete press.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { screen.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        assertTrue(screen.isFinishing)
        assertEquals("payError " + str("xqhy_pay_cancel"), back.got.last())
    }
}
