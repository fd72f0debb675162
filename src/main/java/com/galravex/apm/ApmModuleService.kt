/*
 * Created by SDKServiceUtil through its class name and no-arg constructor, so renaming or moving
 * it hides the module. Init stores the tracker setting globally in SDKConstant.USE_TRACKER and
 * keeps the sample rate and crash flag readable, but writable only here.
 */
package com.galravex.apm

import android.content.Context
import android.util.Log
import com.galravex.lib.authentication.ApmModuleInterface
import com.galravex.lib.constant.SDKConstant

/** APM 模块：保存服务器鉴权下发的打点类型、网络采样率和崩溃开关 */
class ApmModuleService : ApmModuleInterface {
    var netSampleRate = 0.0
        private set
    var crash = 0
        private set

    override fun apmModulePreInit() {
        Log.i(SDKConstant.SDK_TAG, "apm preInit")
    }

    override fun apmModuleInit(context: Context, tracker: Int, netSampleRate: Double, crash: Int) {
        SDKConstant.USE_TRACKER = tracker
        this.netSampleRate = netSampleRate
        this.crash = crash
        Log.i(SDKConstant.SDK_TAG, "apm init,tracker=$tracker,netSampleRate=$netSampleRate,crash=$crash")
    }
}
