package com.galravex.lib.base.view

import android.os.Bundle
import com.galravex.lib.base.presenter.BaseMvpPresenter

/** A screen with a presenter: setView() runs before init(); the presenter gets this screen as its view. */
abstract class BaseMvpActivity<P : Any> : BaseActivity() {
    lateinit var mPresenter: P

    abstract fun setView()

    abstract fun init()

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setView()
        mPresenter = createPresenter()
        val presenter = mPresenter as? BaseMvpPresenter<Any>
        presenter?.attachView(this)
        init()
        presenter?.initAfterView()
    }

    override fun onDestroy() {
        (mPresenter as? BaseMvpPresenter<*>)?.detachView()
        super.onDestroy()
    }
}
