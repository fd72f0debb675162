/*
 * Request for the SDK privacy path, keeping AbsBaseRequest's base URL.
 */
package com.galravex.lib.privacy

import com.galravex.lib.network.net.AbsBaseRequest

class PrivacyRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/sdk/privacy"
}
