/*
 * Receives the outcome of SDK init: either a code and message on error, or plain success.
 */
package com.galravex.statistics.listener

interface IInitCallback {
    fun initError(code: Int, msg: String)
    fun initSuccess()
}
