/*
 * Shows toasts on the SDK's held context, so callers need no Context. show uses the short
 * duration, for either text or a string resource id. showLength uses the long duration.
 */
package com.galravex.lib.util

import android.widget.Toast
import com.galravex.lib.SDKContextHolder

object GMToastUtils {
    fun show(msg: String) {
        Toast.makeText(SDKContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show()
    }

    fun show(resId: Int) {
        Toast.makeText(SDKContextHolder.getContext(), resId, Toast.LENGTH_SHORT).show()
    }

    fun showLength(msg: String) {
        Toast.makeText(SDKContextHolder.getContext(), msg, Toast.LENGTH_LONG).show()
    }
}
