/*
 * Keeps a plain-text SDK log. checkLogFile must run first to create and remember the file; after
 * that, writeLog appends timestamped lines, and before it writeLog does nothing. Both methods are
 * synchronized, so appends from different threads do not interleave. sdkLog writes only to logcat,
 * and only when SDKConstant.IS_LOG is set.
 */
package com.galravex.lib.util.log

import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.SDKConstant
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** SDK 日志：写入应用外部文件目录（无则 filesDir）下的日志文件 */
object GMLogUtils {
    private const val LOG_FILE_NAME = "gmsdk_log.txt"
    private var logFile: File? = null

    @Synchronized
    fun checkLogFile() {
        try {
            val context = SDKContextHolder.getContext()
            val file = File(context.getExternalFilesDir(null) ?: context.filesDir, LOG_FILE_NAME)
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }
            logFile = file
        } catch (e: Exception) {
            // On failure, logFile keeps its earlier value, which stays null if setup never
            // succeeded, so writeLog keeps skipping.
            Log.e(SDKConstant.SDK_TAG, "checkLogFile error: $e")
        }
    }

    @Synchronized
    fun writeLog(msg: String) {
        val file = logFile ?: return
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            file.appendText("$time $msg\n")
        } catch (e: Exception) {
            Log.e(SDKConstant.SDK_TAG, "writeLog error: $e")
        }
    }

    fun sdkLog(msg: String) {
        if (SDKConstant.IS_LOG) {
            Log.d(SDKConstant.SDK_TAG, msg)
        }
    }
}
