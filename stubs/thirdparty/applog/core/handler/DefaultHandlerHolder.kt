// Stand-in for the ByteDance AppLog (Ocean Engine) SDK default parameter handler.
package thirdparty.applog.core.handler

import thirdparty.applog.core.ParamProcessor

object DefaultHandlerHolder {
    @JvmField val handler: ParamProcessor = object : ParamProcessor {}
}
