// Stand-in for the ByteDance Hume channel SDK config loader; reads the optional asset hume_channel.json.
package thirdparty.applog.core.channel.hume.config

import android.content.Context
import android.util.Log

object ChannelConfigLoader {
    const val ASSET = "hume_channel.json"
    var initialized = false

    fun init(context: Context) { Log.d("HumeSDK", "init ${context.packageName}") }

    /** The asset's text, or null when the app ships none. */
    fun loadConfigJson(context: Context): String? = try {
        context.assets.open(ASSET).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: Exception) {
        Log.d("HumeSDK", "no $ASSET: $e")
        null
    }
}
