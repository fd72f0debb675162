/*
 * Static helpers, called from the game side, for device facts and for jumping into QQ or WeChat.
 * The methods that read SDKUtil.appActivity return a default (false, 0 or nothing) when it is
 * null. Notch detection uses the platform cutout API, a package-manager feature flag, or
 * reflection into vendor classes, and the reflective checks turn any exception into false. All app
 * jumps go through open, which fires an ACTION_VIEW intent and shows an install hint when nothing
 * handles the URI.
 */
package com.ralvinix.cq

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import java.io.File

/** 设备信息（刘海屏、内存、CPU、模拟器）与QQ/微信跳转。 */
object CQUtil {
    private const val TAG = "CQUtil"

    // ---------------- 刘海屏 ----------------
    @JvmStatic
    fun hasNotchByGoogleAPI(): Boolean {
        // displayCutout is only available from API 28, so older releases always report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        // Root insets are null until the decor view is attached, so calling this before the window
        // is shown gives false.
        val insets = SDKUtil.appActivity?.window?.decorView?.rootWindowInsets ?: return false
        return insets.displayCutout != null
    }

    @JvmStatic
    fun hasNotchInOppo(context: Context): Boolean =
        context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")

    @JvmStatic
    fun hasNotchInHuawei(context: Context): Boolean = try {
        // This calls a static method by reflection, so the receiver passed to invoke is ignored. A
        // missing class or method ends up in the catch and returns false.
        val util = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        util.getMethod("hasNotchInScreen").invoke(util) as Boolean
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun hasNotchInMi(context: Context): Boolean = try {
        val props = context.classLoader.loadClass("android.os.SystemProperties")
        // Reads the property through the hidden SystemProperties.getInt with a default of 0. Only
        // the value 1 counts as a notch, so an absent property gives false.
        props.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType).invoke(props, "ro.miui.notch", 0) == 1
    } catch (e: Exception) {
        false
    }

    // ---------------- QQ / 微信 ----------------
    private fun open(uri: String, app: String) {
        // Without an activity there is no context to start from, so the jump is silently skipped.
        val activity = SDKUtil.appActivity ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "$app not installed: $uri")
            Toast.makeText(activity, "请先安装$app", Toast.LENGTH_SHORT).show()
        }
    }

    /** 与QQ号聊天 */
    @JvmStatic
    fun GN_startQQ(qq: String) = open("mqqwpa://im/chat?chat_type=wpa&uin=$qq", "QQ")

    /** 加QQ群：纯数字为群号（打开群资料卡），否则为群key */
    @JvmStatic
    fun GN_joinQQ(qqNumberOrKey: String) {
        // For example, "123456" is all digits and opens the group card. "abC9" or an empty string
        // goes down the group-key path instead.
        if (qqNumberOrKey.isNotEmpty() && qqNumberOrKey.all { it.isDigit() }) {
            open("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=$qqNumberOrKey&card_type=group&source=qrcode", "QQ")
        } else {
            GN_joinQQGroup(qqNumberOrKey)
        }
    }

    /** 用群key加QQ群 */
    @JvmStatic
    fun GN_joinQQGroup(groupKey: String) = open(
        "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" +
            Uri.encode(groupKey), "QQ"
    )

    /** 复制微信号并打开微信 */
    @JvmStatic
    fun GN_startWX(wx: String) {
        val activity = SDKUtil.appActivity ?: return
        // The clipboard is only written for a non-empty id. With an empty id, WeChat still opens
        // and whatever the user had copied is left alone.
        if (wx.isNotEmpty()) {
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = wx
        }
        open("weixin://", "微信")
    }

    /** 打开微信群链接（weixin:// 形式），空则只打开微信 */
    @JvmStatic
    fun GN_joinWXGroup(link: String) = open(link.ifEmpty { "weixin://" }, "微信")

    // ---------------- 设备 ----------------
    /** 总内存（字节），超出int的按Int.MAX_VALUE */
    @JvmStatic
    fun getTotalMemorySizeInByte(): Int {
        val activity = SDKUtil.appActivity ?: return 0
        val info = ActivityManager.MemoryInfo()
        (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        // totalMem is a Long, so it is clamped before narrowing. For example, 8589934592 bytes
        // returns 2147483647 instead of wrapping to 0.
        return info.totalMem.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    /** /proc/cpuinfo 中的 Hardware，没有时取 model name 或 Processor */
    @JvmStatic
    fun getCpuInfo(): String {
        val values = HashMap<String, String>()
        try {
            // Any read failure is logged, and the keys parsed before the failure still count.
            File("/proc/cpuinfo").forEachLine { line ->
                val parts = line.split(":", limit = 2)
                // limit = 2 keeps colons that appear inside a value, and lines without a colon,
                // such as blank separators, are skipped. putIfAbsent keeps the first value of a
                // repeated key. For example, "model name : X" on every core stores X from the
                // first core.
                if (parts.size == 2) values.putIfAbsent(parts[0].trim(), parts[1].trim())
            }
        } catch (e: Exception) {
            Log.w(TAG, "cpuinfo: $e")
        }
        // The priority order is Hardware, then model name, then Processor. The result is an empty
        // string when none was found or the file could not be read.
        return values["Hardware"] ?: values["model name"] ?: values["Processor"] ?: ""
    }

    /**
     * Each check is a prefix, substring or equality test on static Build fields, and a single
     * match is enough to return true.
     */
    @JvmStatic
    fun isEmulator(activity: Activity?): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator")
}
