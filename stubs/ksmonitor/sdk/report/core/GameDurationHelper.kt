// Stand-in for the Kuaishou monitor/attribution SDK page-duration helper (ksmonitor).
package ksmonitor.sdk.report.core

import java.util.concurrent.ConcurrentHashMap

object GameDurationHelper {
    val pageTimes: MutableMap<String, Long> = ConcurrentHashMap()
}
