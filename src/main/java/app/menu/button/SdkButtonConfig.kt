/*
 * Builds one shared floating column of three buttons and moves it onto a game screen's content
 * view. The column is created lazily with the application context on first use of show, hide,
 * isShowing or a button getter, and each button starts hidden until a caller makes it visible
 * through those getters. Clicks build their intent at click time and pass it to
 * SDKLoginManager.startActivity; a null intent does nothing.
 */
package app.menu.button

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.HttpConstant
import com.galravex.login.SDKLoginManager
import com.galravex.login.view.ContactServiceActivity

/** SDK 菜单：礼包、客服、隐私三个按钮，登录后显示在游戏页面上 */
class SdkButtonConfig private constructor() {
    /**
     * Read at each click, so setting it after the menu is built still takes effect; null or empty
     * leaves the gift button inert.
     */
    var giftUrl: String? = null
    var contactUrl: String? = null
    val menuView = MenuView()

    inner class MenuView {
        private val layout: LinearLayout by lazy { build() }
        // Child indexes follow the order of the add calls in build, so reordering them changes
        // what each getter returns.
        val giftButton: View? get() = layout.getChildAt(0)
        val contactButton: View? get() = layout.getChildAt(1)
        val privacyButton: View? get() = layout.getChildAt(2)

        private fun build(): LinearLayout {
            val context = SDKContextHolder.getApplicationContext()
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            fun add(text: String, intent: () -> Intent?) = layout.addView(Button(context).apply {
                this.text = text
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.DKGRAY)
                visibility = View.GONE
                setOnClickListener { intent()?.let { SDKLoginManager.startActivity(it) } }
            })
            add("礼包") { url(giftUrl) }
            add("客服") { Intent(SDKContextHolder.getContext(), ContactServiceActivity::class.java) }
            // Falls back to protocol when SDK_USER_PRIVACY is empty; if both are empty the click
            // does nothing.
            add("隐私") { url(HttpConstant.SDK_USER_PRIVACY?.takeIf { it.isNotEmpty() } ?: HttpConstant.protocol) }
            return layout
        }

        private fun url(url: String?): Intent? =
            if (url.isNullOrEmpty()) null else Intent(Intent.ACTION_VIEW, Uri.parse(url))

        /** 加到页面内容上（左侧居中） */
        fun show(activity: Activity) {
            // A view can have only one parent, so detaching first lets show move the menu from one
            // activity to another.
            hide()
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            content.addView(layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        }

        fun hide() {
            (layout.parent as? ViewGroup)?.removeView(layout)
        }

        /** 是否显示在某个页面上 */
        val isShowing: Boolean get() = layout.parent != null
    }

    companion object {
        private val instance = SdkButtonConfig()

        @JvmStatic
        fun getInstance(): SdkButtonConfig = instance
    }
}
