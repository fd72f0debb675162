/*
 * Each run passes its fixed role and server values to SDKSecurityManager.reportTask. The two
 * aliases name this same class.
 */
package com.galravex.security

import java.util.TimerTask

/** 易盾定时上报（短周期、长周期共用） */
class PostSceneDataTask(
    private val roleID: String,
    private val roleName: String,
    private val serverID: Int,
) : TimerTask() {
    override fun run() {
        SDKSecurityManager.reportTask(roleID, roleName, serverID)
    }
}

typealias LongReportTask = PostSceneDataTask
typealias ShortReportTask = PostSceneDataTask
