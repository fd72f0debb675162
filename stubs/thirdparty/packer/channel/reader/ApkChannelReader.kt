// Stand-in for the APK channel packer's reader: reads the channel from the APK's zip comment.
package thirdparty.packer.channel.reader

import android.util.Log
import java.io.File
import java.util.zip.ZipFile

object ApkChannelReader {
    /** The APK's zip comment, trimmed, or null when the file is missing, not a zip or has none. */
    @JvmStatic fun read(apk: File): String? {
        val comment = try {
            if (apk.isFile) ZipFile(apk).use { it.comment } else null
        } catch (e: Exception) {
            null
        }
        Log.d("ApkChannel", "read ${apk.path}: $comment")
        return comment?.trim()?.takeIf { it.isNotEmpty() }
    }
}
