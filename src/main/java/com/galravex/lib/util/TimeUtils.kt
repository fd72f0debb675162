/*
 * Parses timestamps with either pattern and compares them with now or with each other.
 */
package com.galravex.lib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** 本地订单的有效期 */
    private const val ORDER_VALID_MILLIS = 24 * 60 * 60 * 1000L
    private val PATTERNS = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

    /** 给定日期（yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd）已到或已过返回 true；无法解析返回 false */
    fun comparisonDate(date: String): Boolean {
        val d = parse(date) ?: return false
        return !d.after(Date())
    }

    /** 订单时间 time 与当前时间 now 相差不足有效期返回 true，否则（或无法解析）返回 false */
    fun judgmentDate(time: String?, now: String): Boolean {
        val t = parse(time) ?: return false
        val n = parse(now) ?: return false
        // The comparison is strict. A gap of 23 h 59 m between time and now gives true, exactly 24
        // h gives false, and a time later than now gives true.
        return n.time - t.time < ORDER_VALID_MILLIS
    }

    private fun parse(text: String?): Date? {
        if (text.isNullOrBlank()) return null
        for (p in PATTERNS) {
            try {
                // Strict parsing rejects values such as month 13. The full pattern is tried first
                // because the date-only pattern would also accept its prefix and drop the time.
                return SimpleDateFormat(p, Locale.getDefault()).apply { isLenient = false }.parse(text.trim())
            } catch (e: ParseException) {
            }
        }
        return null
    }
}
