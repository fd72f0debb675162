/*
 * Requests phone-state and storage permissions. Whatever the user chooses, it then calls
 * SDKSecurityManager.onHandleAfterRequestPermission and closes without animation. Below API 23
 * there is no runtime request, so it finishes at once.
 */
package com.galravex.security.view

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.galravex.security.SDKSecurityManager

/** 申请SDK运行时权限，结束后回调 SDKSecurityManager */
class PermissionDialogActivity : Activity() {
    private val sdkPermissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(sdkPermissions, REQUEST_CODE) else done()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant results are ignored; only the matching request code triggers completion.
        if (requestCode == REQUEST_CODE) done()
    }

    private fun done() {
        SDKSecurityManager.onHandleAfterRequestPermission()
        finish()
        overridePendingTransition(0, 0)
    }

    private companion object {
        const val REQUEST_CODE = 1001
    }
}
