// Stand-in for the Tencent GDT user-action SDK (ActionUtils); calls are recorded in GDTAction.events.
package com.qq.gdt.action

/**
 * Each method just logs its arguments and records them in GDTAction.events; unlike Tencent's SDK,
 * nothing is reported.
 */
object ActionUtils {
    @JvmStatic fun onCreateRole(roleName: String?) = GDTAction.record("onCreateRole:$roleName")

    @JvmStatic fun onLogin(method: String?, success: Boolean) = GDTAction.record("onLogin:$method:$success")

    @JvmStatic fun onRegister(method: String?, success: Boolean) = GDTAction.record("onRegister:$method:$success")

    @JvmStatic fun onUpdateLevel(level: Int) = GDTAction.record("onUpdateLevel:$level")

    @JvmStatic fun onCheckout(type: String?, name: String?, id: String?, num: Int, isVirtual: Boolean,
                              virtualType: String?, currency: String?, success: Boolean) =
        GDTAction.record("onCheckout:$type:$name:$id:$num:$isVirtual:$virtualType:$currency:$success")

    @JvmStatic fun onPurchase(type: String?, name: String?, id: String?, num: Int, channel: String?,
                              currency: String?, value: Int, success: Boolean) =
        GDTAction.record("onPurchase:$type:$name:$id:$num:$channel:$currency:$value:$success")
}
