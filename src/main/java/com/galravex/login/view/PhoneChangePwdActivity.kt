/*
 * Runs a password change form that is verified by phone: an account, a phone number, an SMS code
 * and a new password typed twice. onCreate inflates the layout, which is looked up by name through
 * ProxyUtils. It then calls initview to bind the lateinit fields and then initListener, which
 * reads those fields. Submitting checks the inputs in a fixed order and toasts the first problem
 * it finds. Only input that passes every check is sent as a ChangePwdRequest, and a successful
 * response logs the user out through SDKLoginManager.
 */
package com.galravex.login.view

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.verify.EditTextUtils
import app.verify.VerifyCodeUtils
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import sdk.common.core.request.ChangePwdRequest

/**
 * The class and initview are open, so a subclass can replace the view binding. An override must
 * still assign every lateinit field, because initListener reads them right away.
 */
open class PhoneChangePwdActivity: BaseActivity() {

    private lateinit var editAccount: EditText
    private lateinit var editPhone: EditText
    private lateinit var editPassword: EditText
    private lateinit var editAgainPWd: EditText
    private lateinit var editCode:EditText
    private lateinit var btnSubmit: Button
    private lateinit var checkboxPwd: CheckBox
    /**
     * Unlike the other fields this one is public, so code outside the class can reach the link
     * view after initview has run.
     */
    lateinit var tvGotoPasswordChange: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_phone_change_password"))
        // initview has to run before initListener, or the listeners would touch lateinit fields
        // that are not assigned yet.
        initview()
        initListener()
    }
    private fun initListener(){
        VerifyCodeUtils.setDebouncedClick(findViewById<View>(ProxyUtils.getControl(this, "back"))) {
            finish()
        }
        // This is a plain click listener, so it is not debounced like the other buttons. The
        // tapped TextView is passed on together with the phone text, and nothing is sent while the
        // phone field is empty.
        findViewById<TextView>(ProxyUtils.getControl(this,"tv_send_code")).setOnClickListener {
            if (editPhone.text.toString().isNotEmpty()){
                VerifyCodeUtils.sendUidCode(it as TextView, editPhone.text.toString())
            }else{
                VerifyCodeUtils.showToast(this, getString(ProxyUtils.getString(this,"please_input_phone")))
            }
        }

        checkboxPwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                editPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Swapping the transformation method can move the caret, so it is put back at the end
            // of the text.
            editPassword.setSelection(editPassword.text.length)
        }

        VerifyCodeUtils.setDebouncedClick(findViewById<View>(ProxyUtils.getControl(this, "btn_forget_pwd_submit"))) {
            // The branches are tried from top to bottom, and only the first failing rule shows a
            // toast. For example, with an account filled in, an empty phone and the password
            // "abc", the user sees only the please_input_phone message.
            when{
                editAccount.text.isEmpty() -> {
                    VerifyCodeUtils.showToast(this, getString(ProxyUtils.getString(this,"please_input_account")))
                }
                editPhone.text.isEmpty() -> {
                    VerifyCodeUtils.showToast(this, getString(ProxyUtils.getString(this,"please_input_phone")))
                }
                editCode.text.isEmpty() -> {
                    VerifyCodeUtils.showToast(this, getString(ProxyUtils.getString(this,"input_code")))
                }
                editPassword.text.isEmpty() ->{
                    VerifyCodeUtils.showToast(
                        this,
                        getString(ProxyUtils.getString(this, "please_input_new_password"))
                    )
                }
                // Five characters are rejected and six are accepted. There is no upper limit here
                // beyond any the input filter may impose.
                editPassword.text.length < 6 ->{
                    VerifyCodeUtils.showToast(
                        this,
                        getString(ProxyUtils.getString(this,"password_min_size"))
                    )
                }
                editAgainPWd.text.isEmpty() -> {
                    VerifyCodeUtils.showToast(
                        this,
                        getString(ProxyUtils.getString(this,"again_input_new_pwd"))
                    )
                }

                // The fields are compared as plain strings, so "abc123" and "abc124" fail here
                // even though both pass the length check.
                editPassword.text.toString() != editAgainPWd.text.toString() ->{
                    VerifyCodeUtils.showToast(
                        this,
                        getString(ProxyUtils.getString(this, "password_different"))
                    )
                }

                else -> sendSubmit()
            }
        }
        // Finishing after startActivity keeps this screen off the back stack, so pressing back
        // from the other screen does not return here.
        VerifyCodeUtils.setDebouncedClick(tvGotoPasswordChange){
            startActivity(Intent(this,ChangePassWordActivity::class.java))
            finish()
        }

    }
    private fun sendSubmit() {
        val request = ChangePwdRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            // A failure is shown only when a response bean arrives. A null bean is ignored and
            // gives no feedback.
            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                bean?.let {
                    VerifyCodeUtils.showToast(this@PhoneChangePwdActivity, it.msg)
                }
            }

            // On success the user is logged out, but this activity is not finished here. A null
            // response does nothing.
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                data?.let {
                    SDKLoginManager.logout()
                }
            }
        })
        // The confirmation field is only checked on the device and is not sent. The request
        // carries the account, phone, code and new password under these keys.
        request.sendPostRequest(
            mutableMapOf(
                "username" to editAccount.text.toString(),
                "phone" to editPhone.text.toString(),
                "code"   to editCode.text.toString(),
                "newpassword" to editPassword.text.toString()
            )
        )
    }


    open fun initview(){
        editAccount = this.findViewById(ProxyUtils.getControl(this, "edit_forget_pwd_account"))
        editPhone = this.findViewById(ProxyUtils.getControl(this, "edit_forget_pwd_phone"))
        editPassword = this.findViewById(ProxyUtils.getControl(this, "edit_forget_pwd_newpwd"))
        editAgainPWd = this.findViewById(ProxyUtils.getControl(this, "edit_forget_pwd_again"))
        editCode = this.findViewById(ProxyUtils.getControl(this, "edit_forget_pwd_code"))
        btnSubmit = this.findViewById(ProxyUtils.getControl(this, "btn_forget_pwd_submit"))
        checkboxPwd = this.findViewById(ProxyUtils.getControl(this, "cb_show_password"))
        tvGotoPasswordChange = this.findViewById(ProxyUtils.getControl(this, "tvgoto_pwdchange"))
        // The title is set from a string resource that is also resolved by name at runtime.
        findViewById<TextView>(ProxyUtils.getControl(this, "title")).text = getString(ProxyUtils.getString(this,"change_password"))
        // apply the shared input restrictions to every field except the account
        EditTextUtils.applyInputFilter(editAgainPWd)

        EditTextUtils.applyInputFilter(editCode)

        EditTextUtils.applyInputFilter(editPassword)

        EditTextUtils.applyInputFilter(editPhone)
    }
}
