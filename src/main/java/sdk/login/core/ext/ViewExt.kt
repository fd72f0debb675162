/*
 * Lets any View call the debounced click helper as if it were a member function.
 */
package sdk.login.core.ext

import android.view.View
import app.verify.VerifyCodeUtils

fun View.setDebouncedClick(block: () -> Unit) = VerifyCodeUtils.setDebouncedClick(this, block)
