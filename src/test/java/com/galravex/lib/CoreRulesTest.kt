/*
 * Checks helper rules that need no screen: EncryptUtils round trips, MD5 hex output, TimeUtils
 * date comparisons and the PayOrderSql order table. fmt formats a millisecond time in the default
 * locale, by default with date and time, so the strings match what TimeUtils parses.
 */
package com.galravex.lib

import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.MD5Util
import com.galravex.lib.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import testsupport.ServerTest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CoreRulesTest : ServerTest() {
    private fun fmt(ms: Long, p: String = "yyyy-MM-dd HH:mm:ss") = SimpleDateFormat(p, Locale.getDefault()).format(Date(ms))

    @Test
    fun encryptionRoundTripAndMd5() {
        val text = "{\"account\":\"玩家\",\"n\":1}"
        val a = EncryptUtils.encrypt("secret-key", text)
        assertNotEquals(text, a)
        // Encrypting the same text twice gives different output, so the result varies per call and
        // decrypt cannot rely on equal ciphertexts.
        assertNotEquals(a, EncryptUtils.encrypt("secret-key", text))
        assertEquals(text, EncryptUtils.decrypt("secret-key", a))
        // An empty string must survive the round trip as an empty string.
        assertEquals("", EncryptUtils.decrypt("k", EncryptUtils.encrypt("k", "")))
        // A wrong key may either throw or yield other text; both pass, and only getting the
        // original text back fails.
        try {
            assertNotEquals(text, EncryptUtils.decrypt("other-key", a))
        } catch (e: Exception) {
        }
        try {
            // Text that is not valid ciphertext must throw; returning anything counts as a
            // failure.
            EncryptUtils.decrypt("secret-key", "not base64 !!")
            fail("garbage decrypted")
        } catch (e: Exception) {
        }
        // md5 must return the lowercase 32-character hex digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"))
    }

    @Test
    fun timeRules() {
        val now = System.currentTimeMillis()
        val day = 24 * 3600 * 1000L
        // comparisonDate is true for past times, whether given with time or date only, and false
        // for future times and for unparseable text.
        assertTrue(TimeUtils.comparisonDate(fmt(now - 60_000)))
        assertTrue(TimeUtils.comparisonDate(fmt(now - 2 * day, "yyyy-MM-dd")))
        assertFalse(TimeUtils.comparisonDate(fmt(now + 3600_000)))
        assertFalse(TimeUtils.comparisonDate(fmt(now + 2 * day, "yyyy-MM-dd")))
        assertFalse(TimeUtils.comparisonDate("not a date"))

        // judgmentDate is true for times one hour apart and false for two days apart, for a null
        // first argument and for bad text.
        assertTrue(TimeUtils.judgmentDate(fmt(now - 3600_000), fmt(now)))
        assertFalse(TimeUtils.judgmentDate(fmt(now - 2 * day), fmt(now)))
        assertFalse(TimeUtils.judgmentDate(null, fmt(now)))
        assertFalse(TimeUtils.judgmentDate("bad", fmt(now)))
    }

    @Test
    fun payOrderInsertQueryDelete() {
        assertEquals(0, PayOrderSql.query()!!.size)
        PayOrderSql.insert("o1", "600", "p1")
        // The quote and semicolon must be stored as plain data in the order id, which the sorted
        // list below shows.
        PayOrderSql.insert("o'2; DROP TABLE pay_order", "100", "p2")
        // Inserting o1 a second time still leaves a single o1 row.
        PayOrderSql.insert("o1", "600", "p1")
        val rows = PayOrderSql.query()!!.sortedBy { it.order }
        assertEquals(listOf("o'2; DROP TABLE pay_order", "o1"), rows.map { it.order })
        val o1 = rows[1]
        assertEquals("600", o1.price)
        assertEquals("p1", o1.prodId)
        // The row's stored time counts as close to now under the judgmentDate rule.
        assertTrue(TimeUtils.judgmentDate(o1.time, fmt(System.currentTimeMillis())))
        PayOrderSql.delete("o'2; DROP TABLE pay_order")
        // Deleting null or an unknown order leaves the table as it was.
        PayOrderSql.delete(null)
        PayOrderSql.delete("missing")
        assertEquals(listOf("o1"), PayOrderSql.query()!!.map { it.order })
    }
}
