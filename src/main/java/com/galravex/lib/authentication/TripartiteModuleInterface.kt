/*
 * Third-party module contract with separate pre-init and init steps, each taking a context.
 */
package com.galravex.lib.authentication

import android.content.Context

interface TripartiteModuleInterface {
    fun tripartiteModuleInit(context: Context, type: Int)
    fun tripartitePreInit(context: Context)
}
