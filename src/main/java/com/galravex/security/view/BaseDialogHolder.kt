/*
 * Shows an alert on the given activity. Calling show again dismisses the previous dialog first, so
 * this holder shows at most one at a time. The OK button calls the callback set earlier, if there
 * is one.
 */
package com.galravex.security.view

import android.app.Activity
import android.app.AlertDialog
import com.galravex.security.KickDialogCallback

/** 提示框：一段文字和一个确认按钮 */
class BaseDialogHolder(private val activity: Activity) {
    private var callback: KickDialogCallback? = null
    private var dialog: AlertDialog? = null

    fun setDialogHolderCallback(callback: KickDialogCallback) {
        this.callback = callback
    }

    fun show(msg: String) {
        dialog?.dismiss()
        dialog = AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback?.onConfirm() }
            .show()
    }
}
