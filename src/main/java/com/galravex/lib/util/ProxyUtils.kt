/*
 * Resolves layout, view and string ids by name, at runtime, in the context's package.
 * getIdentifier gives 0 for an unknown name. Only getString accepts a null context, and then it
 * falls back to the SDK's context.
 */
package com.galravex.lib.util

import android.content.Context
import com.galravex.lib.SDKContextHolder

/** 按名称查找资源 id */
object ProxyUtils {
    fun getLayout(context: Context, name: String): Int = getId(context, name, "layout")

    fun getControl(context: Context, name: String): Int = getId(context, name, "id")

    fun getString(context: Context?, name: String): Int = getId(context, name, "string")

    private fun getId(context: Context?, name: String, type: String): Int {
        val ctx = context ?: SDKContextHolder.getContext()
        return ctx.resources.getIdentifier(name, type, ctx.packageName)
    }
}
