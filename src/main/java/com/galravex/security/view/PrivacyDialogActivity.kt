/*
 * Shows the privacy agreement as a dialog-style activity that the user cannot dismiss without
 * choosing. It builds a message with one link for each configured policy URL, then waits for the
 * user to agree or refuse. Views and strings are looked up by resource name through ProxyUtils
 * rather than generated R ids. Agreeing stores consent in GMSPUtils before SDKSecurityManager is
 * told. Either button then closes the activity.
 */
package com.galravex.security.view

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.security.SDKSecurityConstant
import com.galravex.security.SDKSecurityManager

/** 隐私协议弹窗：同意保存 SP_PRIVACY_KEY 后回调，拒绝直接回调 */
class PrivacyDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches outside the window are ignored, so the only ways out are the two buttons.
        setFinishOnTouchOutside(false)
        setContentView(ProxyUtils.getLayout(this, "activity_security_privacy"))
        // Null or empty URLs are dropped. For example, with only the protocol and user privacy
        // URLs set, the result is two anchors joined by a single <br/>, and each anchor's label
        // comes from the string resource named in the pair.
        val links = listOf(
            "security_protocol" to HttpConstant.protocol,
            "security_user_privacy" to HttpConstant.SDK_USER_PRIVACY,
            "security_register_privacy" to HttpConstant.SDK_RESIGN_PRIVACY,
            "security_children_privacy" to HttpConstant.SDK_CHILDREN_PRIVACY,
            "security_share_list" to HttpConstant.SDK_SHARE_LIST,
        ).filter { !it.second.isNullOrEmpty() }
            .joinToString("<br/>") { "<a href=\"${it.second}\">${str(it.first)}</a>" }
        find<TextView>("tv_privacy_content").apply {
            @Suppress("DEPRECATION")
            text = Html.fromHtml(str("security_privacy_message") + "<br/>" + links)
            // Without LinkMovementMethod the anchors would render as styled text but would not
            // respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        find<TextView>("btn_privacy_agree").setOnClickListener {
            GMSPUtils.getInstance(this).put(SDKSecurityConstant.SP_PRIVACY_KEY, "1")
            SDKSecurityManager.onHandlePrivacyAgree(this)
            finish()
        }
        find<TextView>("btn_privacy_refuse").setOnClickListener {
            SDKSecurityManager.onHandlePrivacyRefuse()
            finish()
        }
    }

    private fun str(name: String) = getString(ProxyUtils.getString(this, name))

    private fun <T : TextView> find(name: String): T = findViewById(ProxyUtils.getControl(this, name))
}
