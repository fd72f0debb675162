/*
 * An open base bean that holds server, role and job fields as nullable strings, all null until
 * they are set.
 */
package com.galravex.statistics.bean

open class BaseStatisBean {
    //区服ID
    var server_id: String? = null

    // 区服名称
    var server_name: String? = null

    // 角色ID
    var role_id: String? = null

    // 角色名称
    var role_name: String? = null

    // 角色等级
    var role_level: String? = null

    /**
     * 角色属性
     */
    var role_att: String? = null


    // 角色分组
    var job_id: String? = null

    // 角色分组名称
    var job_name: String? = null

}
