/*
 * Posts a phone number and verification code, together with the uid and token saved in SP_LOGIN,
 * to bind the phone to the account. On success the saved phone, the in-memory user and
 * SDKLoginManager.bindPhone are updated and the page closes. On failure the server message is
 * shown as a toast and the page stays open for another try.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.login.request.BindPhoneRequest
import app.verify.VerifyCodeUtils
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager

/** 绑定手机号：手机号、验证码、提交；成功后保存 xqhy_phone */
class BindPhoneActivity : BaseActivity() {
    private lateinit var etPhone: EditText
    private lateinit var etCode: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ProxyUtils resolves the layout and view ids by name, so these names must exist in the
        // app's resources.
        setContentView(ProxyUtils.getLayout(this, "activity_bind_phone"))
        etPhone = findViewById(ProxyUtils.getControl(this, "et_phone"))
        etCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        val tvSendCode = findViewById<TextView>(ProxyUtils.getControl(this, "tv_send_code"))
        tvSendCode.setOnClickListener { VerifyCodeUtils.sendUidCode(tvSendCode, etPhone.text.toString().trim()) }
        findViewById<Button>(ProxyUtils.getControl(this, "btn_submit")).setOnClickListener { submit() }
    }

    private fun submit() {
        val phone = etPhone.text.toString().trim()
        // uid and token come from the preferences written by loginSuccess, not from loginBean.
        // After logout has cleared that file, both are sent empty.
        val sp = SDKContextHolder.getContext().getSharedPreferences(SDKLoginManager.SP_LOGIN, Context.MODE_PRIVATE)
        val request = BindPhoneRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                sp.edit().putString("xqhy_phone", phone).commit()
                // The in-memory user, when one exists, also gets the new phone, so later reads see
                // it.
                SDKLoginManager.loginBean?.phone = phone
                // 0 clears the must-bind flag.
                SDKLoginManager.bindPhone = 0
                GMToastUtils.show("绑定成功")
                finish()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMToastUtils.show(data?.msg ?: "")
            }
        })
        // The phone sent here is the same trimmed value that is saved on success.
        request.sendPostRequest(
            mapOf(
                "uid" to (sp.getString("uid", "") ?: ""),
                "token" to (sp.getString("token", "") ?: ""),
                "phone" to phone,
                "code" to etCode.text.toString().trim()
            )
        )
    }
}
