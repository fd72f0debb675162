// Stand-in for the Kuaishou monitor/attribution SDK gather-config callback (ksmonitor).
package ksmonitor.sdk.report.core

import android.util.Log

class KsGatherConfigCallback(private val client: KsSdkClient) {
    fun onFailure(url: String, msg: String) {
        Log.w(KsSdkCommon.logTag, "gather config failed for ${client.appId}: $url $msg")
        KsSdkClient.events.add("gatherConfig:failed:$msg")
    }
}
