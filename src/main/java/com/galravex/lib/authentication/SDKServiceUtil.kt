/*
 * Each getter looks up a fixed class name and returns the instance typed as its module interface.
 */
package com.galravex.lib.authentication

/**
 * Finds each module's service by class name, once; a module that is not in the build gives null.
 */
object SDKServiceUtil {
    /**
     * getOrPut treats a stored null as absent, so a found service is built once and reused, while
     * a missing class is looked up again on each call.
     */
    private val services = HashMap<String, Any?>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> find(className: String): T? = services.getOrPut(className) {
        try {
            Class.forName(className).getDeclaredConstructor().newInstance()
        } catch (e: ReflectiveOperationException) {
            null
        }
    } as T?

    @JvmStatic
    fun getLoginService(): LoginModuleInterface? = find("com.galravex.login.LoginModuleService")

    @JvmStatic
    fun getPayService(): PayModuleInterface? = find("com.galravex.pay.PayModuleService")

    @JvmStatic
    fun getTripartiteService(): TripartiteModuleInterface? = find("com.galravex.tripartite.TripartiteModuleService")

    @JvmStatic
    fun getApmService(): ApmModuleInterface? = find("com.galravex.apm.ApmModuleService")

    @JvmStatic
    fun getSecurityService(): SecurityModuleInterface? = find("com.galravex.security.SecurityModuleService")
}
