package com.galravex.lib.base.view

import android.app.Activity
import android.os.Bundle

/** The SDK's screens: each open one is kept so that clearAllActivity() can close them all. */
open class BaseActivity : Activity() {

    companion object {
        private val activities = mutableListOf<Activity>()

        @JvmStatic
        fun clearAllActivity() {
            activities.toList().forEach { if (!it.isFinishing) it.finish() }
            activities.clear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activities.add(this)
    }

    override fun onDestroy() {
        activities.remove(this)
        super.onDestroy()
    }
}
