/*
 * Binds a security question and answer to the account, confirmed by a verification code sent to
 * the user's phone. onCreate loads the layout by name. initView then finds each view by name and
 * fills the phone label from the "xqhy_sp_login" preferences, and initListener attaches debounced
 * click handlers. Submitting checks the three inputs, then posts them with the stored username and
 * phone, and closes the screen on success.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import app.verify.VerifyCodeUtils.sendUidCode
import app.verify.VerifyCodeUtils.showToast
import sdk.login.core.ext.setDebouncedClick
import sdk.login.core.request.BindQuestionRequest

class BindQuestionActivity : BaseActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvPhone: TextView
    private lateinit var editCode: EditText
    private lateinit var tvGetcode: TextView

    private lateinit var editQuestion: EditText
    private lateinit var editAnswer: EditText
    private lateinit var tvSubmit: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout and the view ids are looked up by name at runtime through ProxyUtils, so
        // these names must match resources shipped with the layout.
        val view = ProxyUtils.getLayout(this, "activity_bind_requestion")
        setContentView(view)
        // initView must run before initListener, because the listeners use lateinit views that
        // initView assigns and would throw if they were unset.
        initView()
        initListener()
    }

    private fun initView() {
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "back"))
        tvPhone = findViewById(ProxyUtils.getControl(this, "tv_phone"))
        editCode = findViewById(ProxyUtils.getControl(this, "edit_code"))
        tvGetcode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        editQuestion = findViewById(ProxyUtils.getControl(this, "edit_question"))
        editAnswer = findViewById(ProxyUtils.getControl(this, "edit_answer"))
        tvSubmit = findViewById(ProxyUtils.getControl(this, "tv_submit"))
        tvTitle.text = "绑定密保问题"

        val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        // A missing phone entry defaults to an empty string, so the !! does not throw here, and
        // the label is then blank.
        var phone = sp.getString("xqhy_phone", "")!!
        tvPhone.text = phone

    }

    private fun initListener() {
        ivBack.setDebouncedClick() {
            finish()
        }
        tvGetcode.setDebouncedClick() {
            // The code request uses whatever text the phone label shows, so a blank stored phone
            // sends an empty number.
            sendUidCode(tvGetcode, tvPhone.text.toString())
        }
        tvSubmit.setDebouncedClick() {
            sendSubmit()
        }
    }

    private fun sendSubmit() {
        var code = editCode.text.toString()
        var question = editQuestion.text.toString()
        var answer = editAnswer.text.toString()

        // The inputs are checked in the order question, answer, code, and only the first empty one
        // produces a toast. For example, an empty question and an empty code show only the
        // question prompt. Text is not trimmed, so a field holding only spaces passes.
        when {
            question.isEmpty() -> {
                showToast(
                    this@BindQuestionActivity,
                    getString(
                        ProxyUtils.getString(
                            this@BindQuestionActivity,
                            "please_input_question"
                        )
                    )
                )
            }

            answer.isEmpty() -> {
                showToast(
                    this@BindQuestionActivity,
                    getString(
                        ProxyUtils.getString(
                            this@BindQuestionActivity,
                            "please_input_answer"
                        )
                    )
                )
            }

            code.isEmpty() -> {
                showToast(
                    this@BindQuestionActivity,
                    getString(
                        ProxyUtils.getString(
                            this@BindQuestionActivity,
                            "please_phone_code"
                        )
                    )
                )
            }

            else -> {
                val request = BindQuestionRequest()
                request.setCallBack(object :
                    AbsBaseRequest.CallBack<ResponseBean<*>>() {
                    // On failure the server message is shown. A null response shows nothing and
                    // leaves the screen open.
                    override fun onRequestDefeat(data: ResponseBean<*>?) {
                        data?.let {
                            showToast(
                                this@BindQuestionActivity,
                                it.msg
                            )
                        }
                    }

                    override fun onRequestSuccess(data: ResponseBean<*>?) {
                        // The screen closes only when the success callback receives a non-null
                        // response.
                        data?.let {
                            finish()
                        }
                    }
                })
                // Username and phone are read again from preferences at submit time rather than
                // taken from the label, and each defaults to an empty string when missing.
                request.sendPostRequest(
                    mutableMapOf(
                        "username" to SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                            .getString("username", "")!!,
                        "question" to question,
                        "answer" to answer,
                        "phone" to SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                            .getString("xqhy_phone", "")!!,
                        "code" to code
                    )
                )
            }
        }

    }
}
