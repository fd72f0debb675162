/*
 * Holds one device id for the process, read from local storage or created and then saved. ID stays
 * empty until getDeviceId or initDeviceInfo has run, and HttpRequestHelper signs whatever it holds
 * at that moment.
 */
package com.galravex.lib.constant

import android.content.Context
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import java.util.UUID

object DeviceInfoConstant {
    //设备id
    var ID: String = ""

    fun initDeviceInfo(context: Context) {
        getDeviceId(context)
    }

    /** 先取私有目录，再取公共目录，都没有则生成；保存到缺失的位置 */
    @Synchronized
    fun getDeviceId(context: Context): String {
        if (ID.isNotEmpty()) return ID
        val private = GMSDCardUtils.getDeviceIdFromLocal(context)
        val public = GMSDCardUtils.getDeviceIdFromLocal()
        // A new id is a UUID without dashes, 32 hex characters; the synchronized method keeps two
        // threads from making two different ids.
        val id = private.ifEmpty { public }.ifEmpty { UUID.randomUUID().toString().replace("-", "") }
        if (private.isEmpty()) GMSDCardUtils.saveDeviceIdToLocal(id, context)
        if (public.isEmpty()) GMSDCardUtils.saveDeviceIdToLocal(id)
        ID = id
        return id
    }
}
