/*
 * Every field is nullable; Buttons groups the gift and contact URLs with privacy.
 */
package com.galravex.login.bean

/** SDK 远端配置：菜单按钮与发票地址 */
class LoadSDKDataBean(var buttons: Buttons? = null, var invoice_h5: String? = null) {
    class Buttons(var gift_url: String? = null, var contact_url: String? = null, var privacy: Int? = null)
}
