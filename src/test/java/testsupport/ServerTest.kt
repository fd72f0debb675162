/*
 * Before each test it starts and resets SdkServer, points both SDK HTTP base URLs at the URL it
 * returns, clears GMSDKUtil.inited and gives the Robolectric application to SDKContextHolder as
 * both contexts; waitUntil drives the main looper for subclasses.
 */
package testsupport

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.HttpConstant
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer

/** Tests against the SDK server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        val url = SdkServer.start()
        SdkServer.reset()
        HttpConstant.baseURL = url
        HttpConstant.baseURL_pay = url
        GMSDKUtil.inited = false
        SDKContextHolder.setApplicationContext(app)
        SDKContextHolder.setSDKContext(app)
    }

    /** Runs the main looper until [condition] holds (background requests answer meanwhile). */
    fun waitUntil(ms: Long = 5000, condition: () -> Boolean) {
        // Each pass idles the main looper so posted callbacks run, then checks the condition, then
        // sleeps 10 ms; once ms (default 5000) has passed, the test fails.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met in $ms ms")
    }
}
