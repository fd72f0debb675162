/*
 * Runs real-name verification: the user enters a name and an ID card number, and they are posted
 * through IdCardBindRequest. initview reports an open event, loads the description text through
 * RealNameDescRequest and wires the back icon and the bind button. A successful bind stores the
 * age status in shared preferences, notifies SDKLoginManager, closes the screen, may start phone
 * binding and logs in again with the saved credentials. A LoginBean passed under the intent extra
 * "data" makes leaving through the back icon also log the user out. dispatchKeyEvent swallows the
 * hardware back key.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.verify.EditTextUtils
import app.verify.VerifyCodeUtils
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.bean.RealNameDescBean
import sdk.common.impl.core.login.LoginHelper
import sdk.account.impl.request.IdCardBindRequest
import sdk.account.impl.request.RealNameDescRequest

open class RealNameActivity : BaseActivity() {
    /**
     * These views are assigned in initview, and later code dereferences them with !!, so initview
     * must run before any click or callback uses them.
     */
    private var editName: EditText? = null
    private var editCard: EditText? = null
    private var btnBind: Button? = null
    private var ivBack: ImageView? = null
    private var textView: TextView? = null
    /**
     * This is non-null only when the screen was started with a LoginBean extra, and it then
     * decides whether the back icon logs out.
     */
    private var mLoginBean: LoginBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_real_name"))
        initview()
    }

    private fun bindCard() {
        val map: MutableMap<String, Any> = HashMap()
        // The map sends the fields' current text under the parameter names name and idcard.
        map["name"] = editName!!.text
        map["idcard"] = editCard!!.text
        val request = IdCardBindRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<Any?>() {
            override fun onRequestSuccess(data: Any?) {
                val responseBean = data as ResponseBean<*>?
                val ageStatus =
                    if (responseBean != null) (responseBean.data as LoginBean).ageStatus else 0
                DataReportingManage.sendEvent("click_idverify", "执行认证")
                val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                val editor = sp.edit()
                // The age status is stored under "xqhy_age_status" in "xqhy_sp_login"; commit
                // writes it synchronously, so the value is saved before
                // callbackIdentificationSuccess runs.
                editor.putInt("xqhy_age_status", ageStatus)
                editor.commit()
                SDKLoginManager.callbackIdentificationSuccess(ageStatus)

                GMToastUtils.show("实名认证成功")
                // finish only asks for the screen to close, so the calls below still run with this
                // activity as their context.
                finish()
                // Phone binding starts only when SDKLoginManager.bindPhone is 1 and no phone is
                // saved under "xqhy_phone"; a missing key reads as "" and counts as empty.
                if (SDKLoginManager.bindPhone == 1) {
                    val sp =
                        SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    val phone = sp.getString("xqhy_phone", "")
                    if (phone!!.isEmpty()) {
                        LoginHelper.bindPhone(this@RealNameActivity)
                    }
                }
                // Both values come from "sp_account" and default to "" when missing; they are
                // passed to autoLogin with the password first and the account second.
                LoginHelper.autoLogin( this@RealNameActivity,  SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE).getString("password", "")!!,  SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE).getString("account", "")!!)
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                // On failure, the server's msg is used both as the event detail and as the toast
                // text.
                DataReportingManage.sendEvent("click_idverify", data.msg)
                GMToastUtils.show(data.msg)
            }
        })
        request.sendPostRequest(map)
    }

    private fun findText() {
        val request = RealNameDescRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<Any?>() {
            override fun onRequestSuccess(data: Any?) {
                val responseBean = data as ResponseBean<*>?
                if (responseBean != null) {
                    // Concatenating with "" turns a null str into the text "null".
                    textView!!.text = "" + (responseBean.data as RealNameDescBean).str
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
            }
        })
        request.sendGetRequest()
    }

    private fun initview() {
        DataReportingManage.sendEvent("open_idverify", "")
        mLoginBean = intent.getSerializableExtra("data") as LoginBean?
        textView = findViewById(ProxyUtils.getControl(this, "text"))
        editName = findViewById(ProxyUtils.getControl(this, "et_account"))
        editCard = findViewById(ProxyUtils.getControl(this, "et_card"))
        btnBind = findViewById(ProxyUtils.getControl(this, "btn_bind"))
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        // The description request is asynchronous, so its result can fill textView after the
        // listeners below are set up.
        findText()
        // type and subType are set on the shared EditTextUtils object before bindRegisterButton
        // links this screen's two fields to the bind button.
        EditTextUtils.type = 0
        EditTextUtils.subType = 0
        EditTextUtils.bindRegisterButton(this, editName, editCard, btnBind)
        EditTextUtils.setInhibitInputSpace(editName)
        EditTextUtils.setInhibitInputSpace(editCard)
        // With a LoginBean present, the back icon logs out before closing; otherwise it only
        // closes.
        ivBack!!.setOnClickListener {
            if (mLoginBean != null) {
                SDKLoginManager.logout()
                finish()
            } else {
                finish()
            }
        }
        VerifyCodeUtils.setDebouncedClick(btnBind!!) {
            // A request is attempted only when the device is connected and not behind a Wi-Fi
            // proxy; otherwise the user gets a network toast and an event is reported.
            if (GMNetworkUtils.isNetworkConnected(this) && !GMNetworkUtils.isWifiProxy(this)) {
                // The name is checked before the card number, and the first empty field stops the
                // submit with its own toast and an error event; for example, when both are empty,
                // only the name prompt shows.
                if (TextUtils.isEmpty(editName!!.text)) {
                    GMToastUtils.show("请输入姓名")
                    DataReportingManage.sendEvent("click_idverify", "实名认证信息错误")
                    return@setDebouncedClick
                }
                if (TextUtils.isEmpty(editCard!!.text)) {
                    GMToastUtils.show("请输入身份证号")
                    DataReportingManage.sendEvent("click_idverify", "实名认证信息错误")
                    return@setDebouncedClick
                }
                bindCard()
            } else {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
                DataReportingManage.sendEvent("click_idverify", "其他原因无法认证")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && mLoginBean != null) {
            SDKLoginManager.logout()
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    // The back key is consumed here and never reaches onKeyDown
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true marks the back key as handled, so it never closes the screen; the back
        // icon is the way out.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("RealNameActivity", "点击了返回按钮")
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
