/*
 * Keeps the app's settings, device lists and send history in one singleton backed by the
 * "lan_caller" SharedPreferences. init must run before any property is read, since every getter
 * and setter goes through sp. It loads the saved manual and known device lists and the history
 * into memory, rewrites one old cloud host value, and fills clientName if it is blank. Setters
 * save at once with apply(). The list helpers change the in-memory list first and then rewrite
 * that list's whole JSON array. The online and cloud status fields are volatile and are never
 * saved.
 */
package com.normerex.caller

import android.content.Context
import android.content.SharedPreferences
import com.normerex.caller.model.Device
import org.json.JSONArray
import org.json.JSONObject

object AppState {
    private lateinit var sp: SharedPreferences

    val devices = ArrayList<Device>()

    /** 手工添加的远程设备 */
    val manualDevices = ArrayList<Device>()

    val knownDevices = ArrayList<Device>()

    val history = ArrayList<String>()

    /**
     * Becomes true once init has assigned sp; init checks it so that a second call does nothing.
     */
    val initialized get() = ::sp.isInitialized

    fun init(ctx: Context) {
        if (initialized) return
        sp = ctx.applicationContext.getSharedPreferences("lan_caller", Context.MODE_PRIVATE)
        manualDevices.addAll(loadDevices("manual_devices_json"))
        knownDevices.addAll(loadDevices("known_devices_json"))
        loadHistory()
        migrateCloudEndpoint()
        // This reads clientName through sp, so it must come after sp is assigned.
        if (clientName.isBlank()) clientName = DeviceNames.current(ctx)
    }

    /** 旧的 IP 地址云端配置迁移为域名 + 443 + SSL */
    private fun migrateCloudEndpoint() {
        // Only this exact stored host triggers the rewrite; an unset key reads as the default and
        // is left alone.
        if (s("cloud_host", "api.cloud.example") == "203.0.113.10") {
            put("cloud_host", "api.cloud.example")
            sp.edit().putInt("cloud_port", 443).putBoolean("cloud_ssl", true).apply()
        }
    }

    /**
     * Returns def both when the key is missing and when the stored value is null.
     */
    private fun s(k: String, def: String) = sp.getString(k, def) ?: def
    private fun put(k: String, v: String) = sp.edit().putString(k, v).apply()

    var ip: String
        get() = s("ip", "")
        set(v) { put("ip", v) }

    var port: String
        get() = s("port", "8898")
        set(v) { put("port", v) }

    var token: String
        get() = s("token", "")
        set(v) { put("token", v) }

    var deviceName: String
        get() = s("device_name", "")
        set(v) { put("device_name", v) }

    /** 本机移动端名称，未设置时取自设备名 */
    var clientName: String
        get() = s("client_name", "")
        set(v) { put("client_name", v) }

    /** 连接模式 */
    var connMode: Int
        get() = sp.getInt("conn_mode", 0)
        set(v) { sp.edit().putInt("conn_mode", v).apply() }

    // ---- 在线状态（非持久化） ----
    @Volatile var online = false
    @Volatile var onlineAt = 0L

    // ---- 云端登录 ----
    @Volatile var cloudOnline = false
    @Volatile var cloudDeviceName = ""
    @Volatile var cloudCheckedAt = 0L
    var cloudHost: String
        get() = s("cloud_host", "api.cloud.example")
        set(v) { put("cloud_host", v) }
    var cloudPort: Int
        get() = sp.getInt("cloud_port", 443)
        set(v) { sp.edit().putInt("cloud_port", v).apply() }
    /**
     * Port 443 always means SSL. Any other port uses the stored cloud_ssl flag, which defaults to
     * false.
     */
    private val cloudSsl get() = cloudPort == 443 || sp.getBoolean("cloud_ssl", false)
    var cloudToken: String
        get() = s("cloud_token", "")
        set(v) { put("cloud_token", v) }
    var cloudUser: String
        get() = s("cloud_user", "")
        set(v) { put("cloud_user", v) }
    val cloudLoggedIn get() = cloudToken.isNotBlank()
    fun cloudBase(): String = if (cloudSsl) {
        if (cloudPort == 443) "https://$cloudHost" else "https://$cloudHost:$cloudPort"
    } else {
        "http://$cloudHost:$cloudPort"
    }

    /** 清除云端登录态 */
    fun clearCloudLogin() {
        // Blanking cloudToken also makes cloudLoggedIn false.
        cloudToken = ""; cloudUser = ""
        cloudOnline = false; cloudDeviceName = ""
    }

    var repeat: Int
        get() = sp.getInt("repeat", 1)
        set(v) { sp.edit().putInt("repeat", v).apply() }

    var duration: Int
        get() = sp.getInt("duration", 12)
        set(v) { sp.edit().putInt("duration", v).apply() }

    var rate: Int
        get() = sp.getInt("rate", 0)
        set(v) { sp.edit().putInt("rate", v).apply() }

    var speak: Boolean
        get() = sp.getBoolean("speak", true)
        set(v) { sp.edit().putBoolean("speak", v).apply() }

    /**
     * Stored values outside 0..1 read back as 1.
     */
    var template: Int
        get() = sp.getInt("tpl", 0).let { if (it in 0..1) it else 1 }
        set(v) { sp.edit().putInt("tpl", v).apply() }

    fun loadHistory() {
        history.clear()
        // A parse error is swallowed, so the history stays empty or keeps the entries added before
        // the error.
        runCatching {
            val a = JSONArray(s("history_json", "[]"))
            for (i in 0 until a.length()) history.add(a.getString(i))
        }
    }

    fun addHistory(text: String) {
        if (text.isBlank()) return
        // A repeated text moves to the front instead of appearing twice. With 30 entries and a new
        // one, the oldest is dropped.
        history.removeAll { it == text }
        history.add(0, text)
        while (history.size > 30) history.removeAt(history.size - 1)
        runCatching {
            val a = JSONArray()
            history.forEach { a.put(it) }
            sp.edit().putString("history_json", a.toString()).apply()
        }
    }

    private fun deviceJson(d: Device): JSONObject = JSONObject()
        .put("name", d.name)
        .put("ip", d.ip)
        .put("tcpPort", d.tcpPort)

    private fun loadDevices(key: String): ArrayList<Device> {
        val out = ArrayList<Device>()
        val seen = HashSet<String>()
        // The first entry for each ip wins, and entries with a blank ip are skipped. A missing
        // name or port takes the default shown.
        runCatching {
            val a = JSONArray(s(key, "[]"))
            for (i in 0 until a.length()) {
                val o = a.getJSONObject(i)
                val d = Device(
                    o.optString("name", "电脑大屏"),
                    o.optString("ip", ""),
                    o.optInt("tcpPort", 8898)
                )
                if (d.ip.isNotBlank() && seen.add(d.ip)) out.add(d)
            }
        }
        return out
    }

    private fun saveDevices(key: String, list: List<Device>) {
        runCatching {
            val a = JSONArray()
            list.forEach { a.put(deviceJson(it)) }
            sp.edit().putString(key, a.toString()).apply()
        }
    }

    fun addManualDevice(d: Device): Boolean {
        // Duplicates are found by ip alone; a duplicate returns false and changes nothing. New
        // devices go first, and the list is cut to 20 from the end.
        if (manualDevices.any { it.ip == d.ip }) return false
        manualDevices.add(0, d)
        while (manualDevices.size > 20) manualDevices.removeAt(manualDevices.size - 1)
        saveDevices("manual_devices_json", manualDevices)
        return true
    }

    fun removeManualDevice(d: Device) {
        // An entry is removed only when both ip and tcpPort match.
        manualDevices.removeAll { it.ip == d.ip && it.tcpPort == d.tcpPort }
        saveDevices("manual_devices_json", manualDevices)
    }

    fun addKnownDevice(d: Device) {
        // Adding the same ip and port again moves that entry to the front, so the newest device
        // comes first and at most 20 are kept.
        knownDevices.removeAll { it.ip == d.ip && it.tcpPort == d.tcpPort }
        knownDevices.add(0, d)
        while (knownDevices.size > 20) knownDevices.removeAt(knownDevices.size - 1)
        saveDevices("known_devices_json", knownDevices)
    }

    fun removeKnownDevice(d: Device) {
        knownDevices.removeAll { it.ip == d.ip && it.tcpPort == d.tcpPort }
        saveDevices("known_devices_json", knownDevices)
    }
}
