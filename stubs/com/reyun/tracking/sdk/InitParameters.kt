// Stand-in for the Reyun tracking SDK (InitParameters).
package com.reyun.tracking.sdk

class InitParameters {
    @JvmField var appKey: String? = null
    @JvmField var channelId: String? = null
}
