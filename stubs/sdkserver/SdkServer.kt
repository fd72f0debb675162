// Stand-in for the SDK backend server: a small HTTP server on loopback for tests and the start
// command. It keeps its state in memory and answers each path from the request's own values.
package sdkserver

import android.util.Log
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SdkServer {
    class Call(val path: String, val params: Map<String, String>)
    class Reply(val code: Int, val msg: String, val data: Any?)

    private const val TAG = "SdkServer"
    private var server: HttpServer? = null
    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()

    /** Every call received, in order. */
    val calls = CopyOnWriteArrayList<Call>()

    /** The apps it knows: app_id to sign key. */
    val apps = ConcurrentHashMap<String, String>()

    @Synchronized
    fun start(): String {
        val running = server
        if (running != null) return "http://127.0.0.1:${running.address.port}"
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val query = ex.requestURI.rawQuery ?: ""
            val body = ex.requestBody.bufferedReader().readText()
            val params = LinkedHashMap<String, String>()
            try {
                parseForm(query, params)
                if (body.trimStart().startsWith("{")) {
                    val json = JSONObject(body)
                    json.keys().forEach { params[it] = json.get(it).toString() }
                } else {
                    parseForm(body, params)
                }
            } catch (e: Exception) {
                Log.d(TAG, "${ex.requestURI.path}: a body that is neither a form nor JSON") // e.g. Bugly's upload
            }
            val call = Call(ex.requestURI.path, params)
            calls.add(call)
            val reply = try {
                routes[call.path]?.invoke(call) ?: fail(404, "no such path: ${call.path}")
            } catch (e: Exception) {
                fail(500, e.toString())
            }
            Log.d(TAG, "${call.path} $params -> ${reply.code} ${reply.msg}")
            val out = JSONObject().put("code", reply.code).put("msg", reply.msg)
                .put("data", toJson(reply.data)).toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        s.start()
        server = s
        reset()
        return "http://127.0.0.1:${s.address.port}"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Forgets every call and every area's state. */
    fun reset() {
        calls.clear()
        routes.clear()
        CoreRoutes.install()
        InitRoutes.install()
        SecurityRoutes.install()
        TripartiteRoutes.install()
        PayRoutes.install()
        LoginRoutes.install()
        AccountRoutes.install()
    }

    fun route(path: String, handler: (Call) -> Reply) {
        routes[path] = handler
    }

    fun ok(data: Any? = null) = Reply(200, "success", data)

    fun fail(code: Int, msg: String) = Reply(code, msg, null)

    /** The calls received on a path. */
    fun callsTo(path: String) = calls.filter { it.path == path }

    /** Whether the request's sign is the md5 of its other parameters, sorted, and its app's sign key. */
    fun signOk(params: Map<String, String>): Boolean {
        val key = apps[params["app_id"]] ?: return false
        val text = params.filterKeys { it != "sign" }.toSortedMap().entries
            .joinToString("&") { "${it.key}=${it.value}" } + "&key=" + key
        return md5(text) == params["sign"]
    }

    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        text.split("&").filter { it.contains("=") }.forEach {
            val (k, v) = it.split("=", limit = 2)
            into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun toJson(data: Any?): Any = when (data) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject(data)
        is List<*> -> JSONArray(data)
        else -> data
    }
}
