/*
 * Exposes one constant string, the box token key, through getBoxTokenKey.
 */
package com.galravex.lib.util

object BoxTokenUtils {
    private const val BOX_TOKEN_KEY = "GMBoxTokenKey01"

    fun getBoxTokenKey(): String = BOX_TOKEN_KEY
}
