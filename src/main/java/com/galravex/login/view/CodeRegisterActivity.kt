/*
 * Collects a phone number and a verification code, requests a code for the typed number, and on
 * submit passes both to the presenter's logOffAccount. The presenter reports failure back through
 * logOffAccountRegisterError, which shows a reusable error dialog. setView must run before init,
 * because init attaches listeners to the lateinit views that setView looks up by resource name
 * through ProxyUtils. A link switches to PasswordRegisterActivity instead.
 */
package com.galravex.login.view

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.login.contract.LogOffPresenterContract
import app.login.contract.LogOffView
import app.login.presenter.LogOffPresenter
import com.galravex.security.view.BaseDialogHolder
import app.verify.EditTextUtils
import app.verify.VerifyCodeUtils
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

class CodeRegisterActivity : BaseMvpActivity<LogOffPresenterContract>(), LogOffView {

    private lateinit var mIvBack: ImageView

    private lateinit var mTvSendCode: TextView

    private lateinit var mTvCountDownTime: TextView

    private lateinit var mEtAccount: EditText

    private lateinit var mEtCode: EditText

    private lateinit var mBtnRegister: Button

    private lateinit var mTvPasswordRegister: TextView


    /**
     * Attaches every click handler; reading the lateinit views here throws if setView has not
     * assigned them yet.
     */
    override fun init() {

        mIvBack.setOnClickListener {
            finish()
        }

        // Requesting a code needs only the account. An empty field shows a prompt and sends
        // nothing; otherwise the send view itself is handed to sendUidCode along with the number.
        mTvSendCode.setOnClickListener {
            val accountStr: String = mEtAccount.text.toString()
            if (accountStr.isEmpty()) {
                GMToastUtils.show(
                    resources.getString(
                        ProxyUtils.getString(
                            this@CodeRegisterActivity,
                            "please_input_phone"
                        )
                    )
                )
            } else {
                VerifyCodeUtils.sendUidCode(mTvSendCode, accountStr)
            }
        }

        // The checks run in order and stop at the first failure, so with both fields empty only
        // the phone prompt appears. The presenter is called only when both fields are non-empty.
        mBtnRegister.setOnClickListener {
            val accountStr: String = mEtAccount.text.toString()
            val codeStr: String = mEtCode.text.toString()
            if (accountStr.isEmpty()) {
                GMToastUtils.show(
                    ProxyUtils.getString(
                        this@CodeRegisterActivity,
                        "please_input_phone"
                    )
                )
                return@setOnClickListener
            }
            if (codeStr.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this@CodeRegisterActivity, "input_code"))
                return@setOnClickListener
            }

            mPresenter.logOffAccount(accountStr, codeStr)

        }

        // Finishing right after starting the password screen removes this one from the back stack,
        // so going back from there does not return here.
        mTvPasswordRegister.setOnClickListener {
            startActivity(Intent(this@CodeRegisterActivity, PasswordRegisterActivity::class.java))
            finish()
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this@CodeRegisterActivity, "activity_code_register"))

        mIvBack = findViewById(ProxyUtils.getControl(this@CodeRegisterActivity, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this@CodeRegisterActivity, "tv_send_code"))
        mTvCountDownTime = findViewById(ProxyUtils.getControl(this@CodeRegisterActivity, "tv_countdown_time"))
        mEtAccount = findViewById(ProxyUtils.getControl(this@CodeRegisterActivity, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this@CodeRegisterActivity, "et_code"))
        mBtnRegister = findViewById(ProxyUtils.getControl(this@CodeRegisterActivity, "btn_register"))
        mTvPasswordRegister = findViewById(ProxyUtils.getControl(this@CodeRegisterActivity, "tv_password_register"))

        EditTextUtils.applyInputFilter(mEtCode)
        EditTextUtils.applyInputFilter(mEtAccount)
        // These assignments write shared state on EditTextUtils just before bindRegisterButton, so
        // the values in force are whatever screen wrote them last.
        EditTextUtils.type = 0
        EditTextUtils.subType = 0
        EditTextUtils.bindRegisterButton(this@CodeRegisterActivity, mEtAccount, mEtCode, mBtnRegister)
    }

    override fun createPresenter(): LogOffPresenterContract {
        return LogOffPresenter()
    }

    /**
     * 错误对话框
     */
    var basicDialogHolder: BaseDialogHolder? = null

    /**
     * Creates the dialog holder on the first error and reuses it afterwards, so repeated failures
     * all show through one instance.
     */
    private fun showRegisterError(msgStr: String) {
        if (basicDialogHolder == null) basicDialogHolder = BaseDialogHolder(this)
        basicDialogHolder?.show(msgStr)
    }

    /**
     * Presenter callback: resolves the error text by resource name and shows it through the shared
     * dialog.
     */
    override fun logOffAccountRegisterError() {
        val msgStr =
            resources.getString(ProxyUtils.getString(this@CodeRegisterActivity, "str_account_logOff_register_error"))
        showRegisterError(msgStr)
    }


}
