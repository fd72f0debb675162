/*
 * Lists the entries of SDKLoginManager.logList in a vertical RecyclerView through LogAdapter, with
 * a back icon that closes the screen. onCreate sets the layout, then calls initview and then
 * initListener. That order matters because initListener uses the lateinit back view that initview
 * assigns.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sdk.core.adapter.LogAdapter
import app.verify.VerifyCodeUtils
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager

class LogOutPutActivity : BaseActivity() {
    private lateinit var ivBack: ImageView

    private lateinit var rvLogLook: RecyclerView

    //适配器
    private var mAdapter: LogAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            ProxyUtils.getLayout(
                this@LogOutPutActivity,
                "activity_log_out_put"
            )
        ) //设置显示的布局
        initview()
        initListener()
    }

    fun initview() {
        rvLogLook =
            findViewById(ProxyUtils.getControl(this@LogOutPutActivity, "rv_log_look"))

        ivBack = findViewById(ProxyUtils.getControl(this@LogOutPutActivity, "iv_back"))

        // The adapter is built over SDKLoginManager.logList once, when the screen is created;
        // nothing here reloads it afterwards.
        mAdapter = LogAdapter(rvLogLook.context, SDKLoginManager.logList)
        val context = rvLogLook.context
        rvLogLook.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvLogLook.adapter = mAdapter
    }

    fun initListener() {
        // Goes through the debounced click helper so that rapid repeated taps on back are filtered
        // by VerifyCodeUtils.
        VerifyCodeUtils.setDebouncedClick(ivBack) {
            finish()
        }
    }
}
