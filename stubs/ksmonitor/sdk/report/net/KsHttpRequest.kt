// Stand-in for the Kuaishou monitor/attribution SDK HTTP request (ksmonitor); never sends, reports failure.
package ksmonitor.sdk.report.net

import android.util.Log
import ksmonitor.sdk.report.core.KsGatherConfigCallback
import ksmonitor.sdk.report.core.KsSdkCommon
import java.util.Collections

class KsHttpRequest(private val url: String, private val callback: KsGatherConfigCallback) : Runnable {
    override fun run() {
        requests.add(url)
        Log.w(KsSdkCommon.logTag, "not sent (stand-in, no network): $url")
        callback.onFailure(url, "network disabled in stand-in")
    }

    companion object {
        /** URLs that would have been requested. */
        @JvmField val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
