/*
 * Holds privacy-related text fields, each defaulting to an empty string.
 */
package com.galravex.lib.privacy

class PrivacyBean {
    var protocol: String = ""
    var share_list: String = ""
    var register_agree: String = ""
    var children_privacy: String = ""
    var privacy_agree: String = ""
}
