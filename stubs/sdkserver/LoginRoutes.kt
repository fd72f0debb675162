// Stand-in SDK server: the login area's paths (codes, phone/password login, logoff, phone binding, SDK data).
package sdkserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object LoginRoutes {
    /** realName == 1: must pass real-name; bindPhone is 1 while phone is empty. */
    class Account(
        val uid: String, val username: String, var password: String = "", var phone: String = "",
        var realName: Int = 0, var ageStatus: Int = 0, var token: String = ""
    ) {
        fun toMap() = mapOf(
            "uid" to uid, "token" to token, "username" to username, "phone" to phone,
            "ageStatus" to ageStatus, "realName" to realName, "bindPhone" to if (phone.isEmpty()) 1 else 0
        )
    }

    /** Accounts by username (a phone login's username is its phone). */
    val accounts = ConcurrentHashMap<String, Account>()

    /** Codes sent by SMS (phone to code) and by uid (the uid param, a phone, to code). */
    val smsCodes = ConcurrentHashMap<String, String>()
    val uidCodes = ConcurrentHashMap<String, String>()

    /** Phones whose account is being logged off. */
    val loggingOff: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Last account logged in per device_id. */
    val sessions = ConcurrentHashMap<String, Account>()

    /** What "/api/sdk/load_data" answers. */
    @Volatile var giftUrl: String? = null
    @Volatile var contactUrl: String? = null
    @Volatile var privacy: Int? = null
    @Volatile var invoiceUrl: String? = null

    private val nextUid = AtomicInteger()

    fun newAccount(username: String, password: String = "", phone: String = ""): Account =
        Account((100000 + nextUid.incrementAndGet()).toString(), username, password, phone).also { accounts[username] = it }

    private fun code() = (100000 + (Math.random() * 900000).toInt()).toString()

    private fun login(call: SdkServer.Call, account: Account): SdkServer.Reply {
        account.token = "${account.uid}-${System.nanoTime()}"
        sessions[call.params["device_id"].orEmpty()] = account
        return SdkServer.ok(account.toMap())
    }

    fun install() {
        val base = SdkServer.start()
        listOf(accounts, smsCodes, uidCodes, sessions).forEach { it.clear() }
        loggingOff.clear()
        giftUrl = "$base/h5/gift.html"
        contactUrl = "$base/h5/contact.html"
        privacy = 1
        invoiceUrl = "$base/h5/invoice.html"

        SdkServer.route("/api/login/sms_code") { call ->
            val phone = call.params["phone"].orEmpty()
            if (!phone.matches(Regex("1\\d{10}"))) return@route SdkServer.fail(400, "手机号格式错误")
            smsCodes[phone] = code()
            SdkServer.ok()
        }
        SdkServer.route("/api/login/uid_code") { call ->
            val uid = call.params["uid"].orEmpty()
            if (uid.isEmpty()) return@route SdkServer.fail(400, "账号为空")
            uidCodes[uid] = code()
            SdkServer.ok()
        }
        SdkServer.route("/api/login/phone") { call ->
            val phone = call.params["phone"].orEmpty()
            if (phone.isEmpty() || smsCodes[phone] != call.params["code"]) return@route SdkServer.fail(400, "验证码错误")
            smsCodes.remove(phone)
            login(call, accounts.values.firstOrNull { it.phone == phone } ?: newAccount(phone, phone = phone))
        }
        SdkServer.route("/api/login/password") { call ->
            val username = call.params["username"].orEmpty()
            val password = call.params["password"].orEmpty()
            if (username.isEmpty() || password.isEmpty()) return@route SdkServer.fail(400, "账号或密码为空")
            val account = accounts[username] ?: newAccount(username, password)
            if (account.password != password) return@route SdkServer.fail(400, "账号或密码错误")
            login(call, account)
        }
        SdkServer.route("/api/login/logoff") { call ->
            val phone = call.params["phone"].orEmpty()
            if (phone.isEmpty() || uidCodes[phone] != call.params["code"]) return@route SdkServer.fail(400, "验证码错误")
            if (!loggingOff.add(phone)) return@route SdkServer.fail(20054, "该手机号的账号正在注销")
            SdkServer.ok(accounts.values.firstOrNull { it.phone == phone }?.toMap())
        }
        SdkServer.route("/api/login/bind_phone") { call ->
            val account = accounts.values.firstOrNull { it.uid == call.params["uid"] }
            if (account == null || account.token.isEmpty() || account.token != call.params["token"]) {
                return@route SdkServer.fail(401, "请先登录")
            }
            val phone = call.params["phone"].orEmpty()
            if (phone.isEmpty() || uidCodes[phone] != call.params["code"]) return@route SdkServer.fail(400, "验证码错误")
            account.phone = phone
            SdkServer.ok(account.toMap())
        }
        SdkServer.route("/api/sdk/load_data") {
            val buttons = mapOf("gift_url" to giftUrl, "contact_url" to contactUrl, "privacy" to privacy)
            SdkServer.ok(mapOf("buttons" to buttons.filterValues { it != null }, "invoice_h5" to invoiceUrl))
        }
    }
}
