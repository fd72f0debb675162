/*
 * Turns lifecycle start, stop and destroy into three functions supplied by the caller. It only
 * receives these events once it has been added to a Lifecycle.
 */
package com.galravex.statistics.listener

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** 进程生命周期：进入前台、退到后台、销毁时调用注入的回调 */
class ProcessLifecycleObserver : DefaultLifecycleObserver {
    /**
     * The no-op defaults make events that arrive before inject harmless.
     */
    private var onForeground: () -> Unit = {}
    private var onBackground: () -> Unit = {}
    private var onDestroyed: () -> Unit = {}

    fun inject(onForeground: () -> Unit, onBackground: () -> Unit, onDestroyed: () -> Unit) {
        this.onForeground = onForeground
        this.onBackground = onBackground
        this.onDestroyed = onDestroyed
    }

    override fun onStart(owner: LifecycleOwner) = onForeground()

    override fun onStop(owner: LifecycleOwner) = onBackground()

    override fun onDestroy(owner: LifecycleOwner) = onDestroyed()
}
