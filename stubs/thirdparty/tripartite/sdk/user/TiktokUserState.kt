// Stand-in for the ByteDance AppLog (Ocean Engine) SDK user state.
package thirdparty.tripartite.sdk.user

object TiktokUserState {
    var userId = ""
}
