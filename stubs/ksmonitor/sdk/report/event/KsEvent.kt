// Stand-in for the Kuaishou monitor/attribution SDK event (ksmonitor).
package ksmonitor.sdk.report.event

class KsEvent(val name: String) {
    var roleName: String? = null
    var actionName: String? = null
    var amount = 0.0
    var durationMs = 0L
    var level = 0

    override fun toString() = name + listOfNotNull(
        roleName?.let { "roleName=$it" }, actionName?.let { "actionName=$it" },
        if (amount != 0.0) "amount=$amount" else null, if (durationMs != 0L) "durationMs=$durationMs" else null,
        if (level != 0) "level=$level" else null
    ).joinToString("") { ":$it" }
}
