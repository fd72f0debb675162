/*
 * Preference keys that record the one-time permission and privacy prompts.
 */
package com.galravex.security

object SDKSecurityConstant {
    /** 权限弹窗已弹出过 */
    const val SP_PERMISSION_KEY = "sdk_security_permission"

    /** 隐私协议已同意 */
    const val SP_PRIVACY_KEY = "sdk_security_privacy"
}
