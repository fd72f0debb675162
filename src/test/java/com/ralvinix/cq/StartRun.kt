package com.ralvinix.cq

import android.os.Looper.getMainLooper
import androidx.startup.InitializationProvider
import com.galravex.lib.network.net.HttpConstant
import com.galravex.security.SDKSecurityManager
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity
import com.netease.htprotect.HTProtect
import com.tencent.bugly.crashreport.CrashReport
import com.unity3d.player.UnityPlayerActivity
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.security.Permission
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer
import testsupport.ServerTest

/**
 * The start: MainActivity with the SDK server stand-in. Unity's calls come from -Dcalls=FILE (default calls.txt),
 * `method [argument]` a line. Prints calls (>), results (<), messages to Unity, requests to the server stand-in,
 * anti-cheat calls and screens opened.
 */
class StartRun : ServerTest() {
    @Test
    fun run() {
        val shell = launchShell()
        File(System.getProperty("calls") ?: "calls.txt").readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                println("> $line")
                val arg = line.substringAfter(' ', "").trim()
                val m = MainActivity::class.java.methods.firstOrNull { it.name == line.substringBefore(' ') }
                    ?: return@forEach println("  no such method")
                val args = m.parameterTypes.map<Class<*>, Any> { if (it == Boolean::class.javaPrimitiveType) arg.toBoolean() else arg }
                try {
                    val result = noExit { m.invoke(shell, *args.toTypedArray()) }
                    if (m.returnType != Void.TYPE) println("< $result")
                } catch (e: InvocationTargetException) {
                    println("< System.exit(${(e.cause as? ExitException ?: throw e).status}): the game process ends")
                    return report()
                }
                settle()
                report()
            }
    }
}

/** System.exit(status) inside [noExit]. */
class ExitException(val status: Int) : SecurityException("exit $status")

fun <T> noExit(block: () -> T): T {
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission?) {}
        override fun checkExit(status: Int) = throw ExitException(status)
    })
    try {
        return block()
    } finally {
        System.setSecurityManager(null)
    }
}

private var seen = 0
private var seenRequests = 0
private var seenAntiCheat = 0

/** Prints the messages to Unity and screens opened since last time; the player agrees to the SDK dialogs. */
fun ServerTest.report() {
    val messages = UnityPlayerActivity.messages
    while (seen < messages.size) println("  unity ${messages[seen++]}")
    while (seenRequests < SdkServer.calls.size) println("  server ${SdkServer.calls[seenRequests++].path}")
    while (seenAntiCheat < HTProtect.calls.size) println("  anti-cheat ${HTProtect.calls[seenAntiCheat++]}")
    for (it in generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()) { // latest first
        println("  opens ${it.component?.className ?: it.dataString}")
        when (it.component?.className) {
            PrivacyDialogActivity::class.java.name -> SDKSecurityManager.onHandlePrivacyAgree(SDKUtil.appActivity!!).also { report() }
            PermissionDialogActivity::class.java.name -> SDKSecurityManager.onHandleAfterRequestPermission()
        }
    }
}

/** Runs 3 s of the main looper's clock while background requests answer. */
fun ServerTest.settle() = repeat(30) {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(10)
}

/** Starts MainActivity as Unity does (the player agreeing to the dialogs) and waits for the init result. */
fun ServerTest.launchShell(): MainActivity {
    val info = JSONObject(app.assets.open("sdk_info.txt").bufferedReader().readText())
    SdkServer.apps[info.getString("app_id")] = info.getString("sign_key")
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ralvinix.cq.androidx-startup")
    CrashReport.setServerUrl(HttpConstant.baseURL + "/bugly") // Bugly reports to the stand-in server
    UnityPlayerActivity.messages.clear()
    seen = 0
    seenRequests = SdkServer.calls.size
    HTProtect.calls.clear()
    seenAntiCheat = 0
    val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    report()
    settle()
    waitUntil { UnityPlayerActivity.messages.any { it.contains("onInitSDK/") } }
    report()
    return shell
}
