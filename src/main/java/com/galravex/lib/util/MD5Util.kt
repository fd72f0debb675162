/*
 * Hashes UTF-8 text with MD5 into 32 lowercase hex characters.
 */
package com.galravex.lib.util

import java.security.MessageDigest

object MD5Util {
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
