/*
 * Lets a user reset a password by entering a username, a security question, its answer and a new
 * password. onCreate loads the layout and calls initView, which binds the views by resource name,
 * sets the title and applies space filtering. It then calls initListener, which wires the back and
 * submit clicks. Submit checks the four fields in a fixed order and calls sendSubmit only when
 * none is empty. sendSubmit posts the values through ChangePwdByQuestionRequest, whose result goes
 * to SendSubmitCallback.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.verify.EditTextUtils
import app.verify.VerifyCodeUtils
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import sdk.account.impl.request.ChangePwdByQuestionRequest

class QuestionChangePwdActivity : BaseActivity() {
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvSubmit: TextView
    private lateinit var editQuestion: EditText
    private lateinit var editAnswer: EditText
    private lateinit var editNewPwd: EditText
    private lateinit var editUsername: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id is looked up by name through ProxyUtils instead of a compiled R constant,
        // and the views are found the same way in initView.
        setContentView(ProxyUtils.getLayout(this, "activity_question_change_pwd"))
        // initView must run before initListener, because initListener passes ivBack and tvSubmit
        // to setDebouncedClick right away, and reading an unassigned lateinit property throws.
        initView()
        initListener()
    }

    private fun initListener() {
        VerifyCodeUtils.setDebouncedClick(ivBack) {
            finish()
        }
        VerifyCodeUtils.setDebouncedClick(tvSubmit) {
            // The fields are checked in the order username, question, answer, new password, and
            // only the first empty one produces a toast; for example, with a username filled in
            // and the question empty, only the question prompt appears and no request is sent.
            if (editUsername.text.toString().isEmpty()) {
                VerifyCodeUtils.showToast(
                    this,
                    getString(ProxyUtils.getString(this, "please_input_account"))
                )
            } else if (editQuestion.text.toString().isEmpty()) {
                VerifyCodeUtils.showToast(
                    this,
                    getString(ProxyUtils.getString(this, "please_input_question"))
                )
            } else if (editAnswer.text.toString().isEmpty()) {
                VerifyCodeUtils.showToast(
                    this,
                    getString(ProxyUtils.getString(this, "please_input_answer"))
                )
            } else if (editNewPwd.text.toString().isEmpty()) {
                VerifyCodeUtils.showToast(
                    this,
                    getString(ProxyUtils.getString(this, "please_input_new_password"))
                )
            } else {
                // Reached only when all four fields are non-empty; their text is sent as typed,
                // without trimming.
                sendSubmit()
            }
        }
    }

    private fun initView() {
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "back"))
        tvSubmit = findViewById(ProxyUtils.getControl(this, "tv_submit"))
        editQuestion = findViewById(ProxyUtils.getControl(this, "edit_question"))
        editAnswer = findViewById(ProxyUtils.getControl(this, "edit_answer"))
        editNewPwd = findViewById(ProxyUtils.getControl(this, "edit_new_pwd"))
        editUsername = findViewById(ProxyUtils.getControl(this, "edit_username"))

        tvTitle.text = getString(ProxyUtils.getString(this, "question_change_password"))

        EditTextUtils.setInhibitInputSpace(editAnswer)
        EditTextUtils.setInhibitInputSpace(editNewPwd)
        EditTextUtils.setInhibitInputSpace(editQuestion)
        EditTextUtils.setInhibitInputSpace(editUsername)
    }

    private fun sendSubmit() {
        // The callback is set before the request is sent, so the response goes to
        // SendSubmitCallback.
        val req = ChangePwdByQuestionRequest()
        req.setCallBack(SendSubmitCallback())
        // The keys username, question, answer and newpassword are the parameter names passed to
        // sendPostRequest.
        val map = mutableMapOf<String,Any>()
        map["username"] = editUsername.text.toString()
        map["question"] = editQuestion.text.toString()
        map["answer"] = editAnswer.text.toString()
        map["newpassword"] = editNewPwd.text.toString()
        req.sendPostRequest(map)
    }


}
