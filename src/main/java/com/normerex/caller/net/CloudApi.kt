/*
 * Sends JSON over HTTP to a cloud relay whose base URL comes from AppState.cloudBase(). Each
 * public call starts its own Thread, does blocking network I/O and turns the JSON reply, or any
 * exception, into a result object. The callback then runs on that worker thread, not on the
 * caller's thread. register and login share auth. broadcast and logout send AppState.cloudToken in
 * the JSON body. devices sends the token as a URL query parameter.
 */
package com.normerex.caller.net

import com.normerex.caller.AppState
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * 云端 (Cloud Relay) HTTP API 客户端。
 * 通过互联网把消息发给云服务，再转发到大屏。
 */
object CloudApi {

    private fun base(): String = AppState.cloudBase()
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** 注册/登录结果 */
    data class AuthResult(val ok: Boolean, val message: String, val token: String = "", val user: String = "")

    fun register(username: String, password: String, cb: (AuthResult) -> Unit) {
        auth("/api/register", username, password, cb)
    }

    fun login(username: String, password: String, cb: (AuthResult) -> Unit) {
        auth("/api/login", username, password, cb)
    }

    /**
     * Both endpoints take the same username/password body. On "ok" the token comes from the reply,
     * and the username comes from the nested "user" object, falling back to u when that object is
     * absent. Without "ok", only the server's "msg" or a default text is returned.
     */
    private fun auth(path: String, u: String, p: String, cb: (AuthResult) -> Unit) {
        Thread {
            val r = try {
                val body = JSONObject().put("username", u).put("password", p).toString()
                // The status code is discarded, so a JSON error body from a 4xx/5xx reply is still
                // parsed and its "msg" shown. An empty or non-JSON body makes JSONObject throw,
                // which lands in the catch below.
                val (_, resp) = post(path, body)
                val j = JSONObject(resp)
                if (j.optBoolean("ok")) {
                    AuthResult(true, j.optString("msg", "成功"), j.optString("token"), j.optJSONObject("user")?.optString("username") ?: u)
                } else {
                    AuthResult(false, j.optString("msg", "操作失败，请重试"))
                }
            } catch (e: Exception) {
                AuthResult(false, "无法连接云端：${e.message ?: "请检查网络"}")
            }
            cb(r)
        }.start()
    }

    fun logout() {
        // The token is read before the thread starts, so the request uses the token as it was at
        // call time. A blank token skips the request entirely.
        val tok = AppState.cloudToken
        if (tok.isBlank()) return
        Thread {
            // Fire-and-forget: both the reply and any failure are discarded.
            runCatching { post("/api/logout", JSONObject().put("token", tok).toString()) }
        }.start()
    }

    /** 云端广播结果 */
    data class SimpleResult(val ok: Boolean, val message: String, val delivered: Int = 0)

    /** 发一条文本广播到云端，转发到大屏朗读 */
    fun broadcast(text: String, repeat: Int, duration: Int, rate: Int, cb: (SimpleResult) -> Unit) {
        Thread {
            val r = try {
                val body = JSONObject()
                    .put("token", AppState.cloudToken)
                    .put("text", text)
                    .put("speak", text)
                    .put("kind", "text")
                    .put("repeat", repeat)
                    .put("duration", duration)
                    .put("rate", rate)
                    .put("client", AppState.clientName)
                    .toString()
                val (_, resp) = post("/api/broadcast", body)
                val j = JSONObject(resp)
                if (j.optBoolean("ok")) {
                    // A successful call with delivered 0 still yields ok=true, but the message
                    // tells the user the screen is offline and the message was kept. Only a count
                    // above 0 reports delivery.
                    val delivered = j.optInt("delivered", 0)
                    SimpleResult(true, if (delivered > 0) "云端广播已送达" else "大屏当前不在线，消息已留存", delivered)
                } else {
                    SimpleResult(false, j.optString("msg", "云端广播失败"))
                }
            } catch (e: Exception) {
                SimpleResult(false, "云端发送失败：${e.message ?: "请检查网络"}")
            }
            cb(r)
        }.start()
    }

    /** 云端大屏设备信息 */
    data class CloudDevice(val name: String, val platform: String, val online: Boolean, val lastSeen: Long)

    /** 查询云端大屏列表 */
    fun devices(cb: (List<CloudDevice>) -> Unit) {
        Thread {
            val list = mutableListOf<CloudDevice>()
            try {
                // The token is URL-encoded into the query string. A non-2xx reply makes
                // inputStream throw, which the empty catch turns into an empty list.
                val url = "${base()}/api/devices?token=${enc(AppState.cloudToken)}"
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 6000
                conn.readTimeout = 8000
                conn.requestMethod = "GET"
                val resp = conn.inputStream.bufferedReader(Charsets.UTF_8).readText()
                conn.disconnect()
                val arr = JSONObject(resp).optJSONArray("devices") ?: JSONArray()
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    list.add(CloudDevice(o.optString("name"), o.optString("platform"), o.optBoolean("online"), o.optLong("last_seen")))
                }
            } catch (e: Exception) {}
            cb(list)
        }.start()
    }

    // ---- 低层 HTTP POST，返回 (statusCode, body) ----
    private fun post(path: String, body: String): Pair<Int, String> {
        // These timeouts (8 s connect, 10 s read) are longer than the 6 s / 8 s used by devices.
        val conn = URL(base() + path).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 10000
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = conn.responseCode
        // errorStream can be null, in which case resp becomes "". JSON parsing in the callers then
        // fails and is reported as a connection error.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val resp = stream?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
        conn.disconnect()
        return Pair(code, resp)
    }
}
