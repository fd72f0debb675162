/*
 * Reuses the phone password-change screen as a forgot-password screen: after the parent builds its
 * views, it hides the link to the password-change flow and replaces the title text.
 */
package com.galravex.login.view

import android.view.View
import android.widget.TextView
import com.galravex.lib.util.ProxyUtils

class ForGetPasswordActivity : PhoneChangePwdActivity() {
    override fun initview() {
        super.initview()
        //隐藏好修改密码文字
        tvGotoPasswordChange.visibility = View.GONE
        //修改标题名字
        val title =
            findViewById<TextView>(ProxyUtils.getControl(this@ForGetPasswordActivity, "title"))
        title.text = getString(ProxyUtils.getString(this@ForGetPasswordActivity, "forget_password"))
    }
}
