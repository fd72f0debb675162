package com.ralvinix.cq

import android.os.Looper.getMainLooper
import androidx.startup.InitializationProvider
import com.galravex.lib.network.net.HttpConstant
import com.galravex.security.SDKSecurityManager
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity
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
 * The program's start: MainActivity under Robolectric, the SDK server stand-in on loopback, Unity's
 * part done from a calls file (-Dcalls=FILE, default calls.txt): one `method [argument]` a line, the
 * argument being the JSON text (or true/false, or nothing); # starts a comment. It prints each call
 * (">"), its return value ("<"), each message to Unity ("unity") and each screen opened ("opens").
 *   mvn -B -q test -Dtest=StartRun -Dcalls=calls.txt
 */
class StartRun : ServerTest() {
    @Test
    fun run() {
        val shell = launchShell()
        File(System.getProperty("calls") ?: "calls.txt").readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                println("> $line")
                val name = line.substringBefore(' ')
                val arg = line.substringAfter(' ', "").trim()
                val m = MainActivity::class.java.methods.firstOrNull { it.name == name }
                    ?: return@forEach println("  no such method: $name")
                val args = m.parameterTypes.map<Class<*>, Any> { if (it == Boolean::class.javaPrimitiveType) arg.toBoolean() else arg }
                try {
                    val result = noExit { m.invoke(shell, *args.toTypedArray()) }
                    if (m.returnType != Void.TYPE) println("< $result")
                } catch (e: InvocationTargetException) {
                    if (e.cause !is ExitException) throw e
                    println("< System.exit(${(e.cause as ExitException).status}): the game process ends")
                    report()
                    return
                }
                settle()
                report()
            }
    }
}

class ExitException(val status: Int) : SecurityException("exit $status")

/** Runs [block] with System.exit turned into an ExitException. */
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

/** Prints what reached Unity and the screens opened since last time; the player agrees to the SDK dialogs. */
fun ServerTest.report() {
    val messages = UnityPlayerActivity.messages
    while (seen < messages.size) println("  unity ${messages[seen++]}")
    while (true) {
        val intent = shadowOf(app).nextStartedActivity ?: break
        println("  opens ${intent.component?.className ?: intent.dataString}")
        when (intent.component?.className) {
            PrivacyDialogActivity::class.java.name -> SDKSecurityManager.onHandlePrivacyAgree(SDKUtil.appActivity!!)
            PermissionDialogActivity::class.java.name -> SDKSecurityManager.onHandleAfterRequestPermission()
        }
    }
}

/** Lets the main looper run for 3 s of its clock while background requests answer. */
fun ServerTest.settle() = repeat(30) {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(10)
}

/** Starts MainActivity as Unity does, the player agreeing to privacy and permissions, and waits for the init result. */
fun ServerTest.launchShell(): MainActivity {
    val info = JSONObject(app.assets.open("sdk_info.txt").bufferedReader().readText())
    SdkServer.apps[info.getString("app_id")] = info.getString("sign_key")
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ralvinix.cq.androidx-startup")
    CrashReport.setServerUrl(HttpConstant.baseURL + "/bugly") // Bugly reports to the stand-in server
    UnityPlayerActivity.messages.clear()
    seen = 0
    val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    report()
    settle()
    waitUntil { UnityPlayerActivity.messages.any { it.contains("onInitSDK/") } }
    report()
    return shell
}
