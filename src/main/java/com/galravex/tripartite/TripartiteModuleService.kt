/*
 * Entry points through which the shared lib starts the third-party module: preInit is passed
 * straight through, while full initialisation runs only when type is 1.
 */
package com.galravex.tripartite

import android.content.Context
import android.util.Log
import com.galravex.lib.authentication.TripartiteModuleInterface
import com.galravex.lib.constant.SDKConstant

class TripartiteModuleService : TripartiteModuleInterface {
    override fun tripartiteModuleInit(context: Context, type: Int) {
        // Any other type only logs an error and initialises nothing.
        if (type == 1){
            TripartiteSdkManager.tripartiteSdkInit(type)
            TripartiteSdkManager.init(context,true)
            Log.i(SDKConstant.SDK_TAG, "三方模块初始化成功")
        }else{
            Log.e(SDKConstant.SDK_TAG, "三方模块没有权限，请联系运营获取权限")
        }
    }

    override fun tripartitePreInit(context: Context){
        TripartiteSdkManager.preInit(context)
    }
}
