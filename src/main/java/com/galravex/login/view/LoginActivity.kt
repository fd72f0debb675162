/*
 * Phone-and-code login screen on the MVP base. setView inflates and binds the views,
 * createPresenter supplies LoginPresenter, and init wires the clicks; setView must run before init
 * because init uses the lateinit views. loginSuccess is the LoginView callback that ends the flow.
 */
package com.galravex.login.view

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.login.contract.LoginView
import app.login.presenter.LoginPresenter
import app.verify.SmsCodeSender
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

/** 手机号+验证码登录页 */
class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginView {
    private lateinit var etPhone: EditText
    private lateinit var etCode: EditText
    private lateinit var tvSendCode: TextView
    private lateinit var btnLogin: Button

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_login"))
        etPhone = findViewById(ProxyUtils.getControl(this, "et_phone"))
        etCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        tvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        btnLogin = findViewById(ProxyUtils.getControl(this, "btn_login"))
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter()

    override fun init() {
        // The phone is read when the send button is tapped, not when the page opens.
        tvSendCode.setOnClickListener { SmsCodeSender.sendSmsCode(tvSendCode, etPhone.text.toString().trim()) }
        btnLogin.setOnClickListener {
            mPresenter.loginWithCode(etPhone.text.toString().trim(), etCode.text.toString().trim(), 0)
        }
    }

    override fun loginSuccess(data: ResponseBean<LoginBean?>) {
        // A response without data still closes the page but never reaches SDKLoginManager. "phone"
        // is the method name passed on to TripartiteSdkManager.onLogin.
        data.data?.let { SDKLoginManager.loginSuccess(it, "phone") }
        finish()
    }
}
