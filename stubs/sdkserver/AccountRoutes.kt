// Stand-in SDK server: the account screens' paths (change password, security question, real-name).
package sdkserver

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

object AccountRoutes {
    /** Security questions by username: question to answer. */
    val questions = ConcurrentHashMap<String, Pair<String, String>>()

    /** What "/api/account/realname_desc" answers. */
    @Volatile var desc = ""

    /** ageStatus: 2 adult, 1 minor (by the birth date in the id number). */
    fun ageStatus(idcard: String): Int? {
        if (!idcard.matches(Regex("\\d{17}[\\dXx]"))) return null
        val birth = try {
            LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE)
        } catch (e: Exception) {
            return null
        }
        return if (birth.plusYears(18).isAfter(LocalDate.now())) 1 else 2
    }

    private fun codeOk(call: SdkServer.Call): Boolean {
        val phone = call.params["phone"].orEmpty()
        if (phone.isEmpty() || LoginRoutes.uidCodes[phone] != call.params["code"]) return false
        LoginRoutes.uidCodes.remove(phone)
        return true
    }

    fun install() {
        questions.clear()
        desc = "根据国家规定，游戏用户需使用有效身份证件进行实名认证。"

        SdkServer.route("/api/account/change_pwd_phone") { call ->
            val account = LoginRoutes.accounts[call.params["username"].orEmpty()]
                ?: return@route SdkServer.fail(404, "账号不存在")
            if (account.phone != call.params["phone"]) return@route SdkServer.fail(400, "手机号与账号不匹配")
            if (!codeOk(call)) return@route SdkServer.fail(400, "验证码错误")
            account.password = call.params["newpassword"].orEmpty()
            SdkServer.ok()
        }
        SdkServer.route("/api/account/change_pwd_question") { call ->
            val username = call.params["username"].orEmpty()
            val account = LoginRoutes.accounts[username] ?: return@route SdkServer.fail(404, "账号不存在")
            val q = questions[username] ?: return@route SdkServer.fail(400, "账号未绑定密保问题")
            if (q != call.params["question"] to call.params["answer"]) return@route SdkServer.fail(400, "密保问题或答案错误")
            account.password = call.params["newpassword"].orEmpty()
            SdkServer.ok()
        }
        SdkServer.route("/api/account/bind_question") { call ->
            val username = call.params["username"].orEmpty()
            val account = LoginRoutes.accounts[username] ?: return@route SdkServer.fail(404, "账号不存在")
            if (account.phone != call.params["phone"]) return@route SdkServer.fail(400, "手机号与账号不匹配")
            if (!codeOk(call)) return@route SdkServer.fail(400, "验证码错误")
            questions[username] = call.params["question"].orEmpty() to call.params["answer"].orEmpty()
            SdkServer.ok()
        }
        SdkServer.route("/api/account/realname_desc") { SdkServer.ok(mapOf("str" to desc)) }
        SdkServer.route("/api/account/idcard_bind") { call ->
            if (call.params["name"].isNullOrEmpty()) return@route SdkServer.fail(400, "请输入姓名")
            val age = ageStatus(call.params["idcard"].orEmpty()) ?: return@route SdkServer.fail(400, "身份证号格式错误")
            val account = LoginRoutes.sessions[call.params["device_id"].orEmpty()]
            account?.realName = 0
            account?.ageStatus = age
            SdkServer.ok(account?.toMap() ?: mapOf("ageStatus" to age))
        }
    }
}
