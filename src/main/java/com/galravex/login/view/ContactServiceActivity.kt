/*
 * Displays a fixed contact layout whose only behaviour is a back icon that finishes the activity.
 * Its views are looked up by resource name through ProxyUtils right after the layout is set.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils

class ContactServiceActivity : BaseActivity() {
    lateinit var back: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            ProxyUtils.getLayout(
                this@ContactServiceActivity,
                "contact_service"
            )
        )
        back =
            findViewById(ProxyUtils.getControl(this@ContactServiceActivity, "ivback"))
        back.setOnClickListener { finish() }
    }
}
