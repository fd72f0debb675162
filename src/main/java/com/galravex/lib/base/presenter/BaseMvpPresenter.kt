package com.galravex.lib.base.presenter

/** A presenter holds its view while the screen lives. */
open class BaseMvpPresenter<V> {
    private var mView: V? = null

    val isViewAttached: Boolean
        get() = mView != null

    val view: V
        get() = mView!!

    fun attachView(view: V) {
        mView = view
        initBeforeView()
    }

    fun detachView() {
        mView = null
    }

    open fun initBeforeView() {
    }

    open fun initAfterView() {
    }
}
