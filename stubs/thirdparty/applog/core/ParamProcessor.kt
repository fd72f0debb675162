// Stand-in for the ByteDance AppLog (Ocean Engine) SDK parameter processor.
package thirdparty.applog.core

interface ParamProcessor
