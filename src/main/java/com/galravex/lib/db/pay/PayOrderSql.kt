/*
 * Keeps placed orders in a one-table SQLite database, one row per order number. Every public
 * method is synchronized on the object and opens the database through db(), which reuses one
 * helper while the application context stays the same. Failures are logged and swallowed: query
 * reports them as null, while insert and delete say nothing to the caller.
 */
package com.galravex.lib.db.pay

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 已下单订单的本地表 */
object PayOrderSql {
    private const val DB_NAME = "gm_pay_order.db"
    private const val TABLE = "pay_order"
    private var helper: Helper? = null

    class PayOrder(val order: String?, val price: String?, val prodId: String?, val time: String?)

    private class Helper(val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // order_no is the primary key, which makes insert's replace mode overwrite an order
            // saved twice.
            db.execSQL("CREATE TABLE $TABLE (order_no TEXT PRIMARY KEY, price TEXT, prod_id TEXT, time TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    @Synchronized
    private fun db(): SQLiteDatabase {
        val context = SDKContextHolder.getContext().applicationContext ?: SDKContextHolder.getContext()
        // A new helper is made only when the context object changes, and writableDatabase creates
        // the table on first open.
        val h = helper?.takeIf { it.context === context } ?: Helper(context).also { helper = it }
        return h.writableDatabase
    }

    /**
     * Null means the query failed; no rows give an empty list.
     */
    @Synchronized
    fun query(): List<PayOrder>? =
        try {
            db().rawQuery("SELECT order_no, price, prod_id, time FROM $TABLE", null).use { c ->
                val list = ArrayList<PayOrder>()
                while (c.moveToNext()) {
                    // Column indexes follow the SELECT order.
                    list.add(PayOrder(c.getString(0), c.getString(1), c.getString(2), c.getString(3)))
                }
                list
            }
        } catch (e: Exception) {
            Log.e(SDKConstant.SDK_TAG, "query pay order error: $e")
            null
        }

    /** 保存订单，时间为当前时间 yyyy-MM-dd HH:mm:ss */
    @Synchronized
    fun insert(order: String, price: String, prodId: String) {
        try {
            val values = ContentValues()
            values.put("order_no", order)
            values.put("price", price)
            values.put("prod_id", prodId)
            // Formatted with the device's default locale and time zone at insert time.
            values.put("time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
            db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } catch (e: Exception) {
            Log.e(SDKConstant.SDK_TAG, "insert pay order error: $e")
        }
    }

    @Synchronized
    fun delete(order: String?) {
        if (order == null) return
        try {
            // The order number is bound as an argument rather than spliced into the SQL.
            db().delete(TABLE, "order_no = ?", arrayOf(order))
        } catch (e: Exception) {
            Log.e(SDKConstant.SDK_TAG, "delete pay order error: $e")
        }
    }
}
