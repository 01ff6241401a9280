package com.normerex.caller.net

import com.normerex.caller.AppState
import com.normerex.caller.model.Device
import org.json.JSONObject
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

/**
 * 局域网发现：向广播地址发送 discover，收集 announce 响应。
 */
object Discovery {
    const val DEFAULT_UDP_PORT = 8899

    fun discover(
        udpPort: Int = DEFAULT_UDP_PORT,
        timeoutMs: Long = 3000,
        onResult: (List<Device>) -> Unit
    ) {
        Thread {
            val found = LinkedHashMap<String, Device>() // ip -> device
            var sock: DatagramSocket? = null
            try {
                // Binding to port 0 picks an ephemeral port, so replies only arrive if they are
                // sent back to the datagram's source address. The 800 ms soTimeout lets receive
                // return regularly so the deadline is rechecked, which means the loop can overrun
                // by up to about 800 ms.
                sock = DatagramSocket(null).apply {
                    reuseAddress = true
                    broadcast = true
                    soTimeout = 800
                    bind(InetSocketAddress(0))
                }
                val msg = JSONObject()
                    .put("type", "discover")
                    .put("client", AppState.clientName)
                    .toString().toByteArray(Charsets.UTF_8)

                val bc = InetAddress.getByName("255.255.255.255")
                // 发送两次
                repeat(2) {
                    val pkt = DatagramPacket(msg, msg.size, bc, udpPort)
                    sock.send(pkt)
                }

                val deadline = System.currentTimeMillis() + timeoutMs
                val buf = ByteArray(4096)
                while (System.currentTimeMillis() < deadline) {
                    val pkt = DatagramPacket(buf, buf.size)
                    try {
                        sock.receive(pkt)
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    try {
                        val text = String(pkt.data, 0, pkt.length, Charsets.UTF_8)
                        val obj = JSONObject(text)
                        if (obj.optString("type") == "announce") {
                            val ip = obj.optString("ip").ifBlank { pkt.address?.hostAddress ?: "" }
                            if (ip.isBlank()) continue
                            val dev = Device(
                                obj.optString("name", "广播大屏"),
                                ip,
                                obj.optInt("tcp_port", 8898)
                            )
                            // A repeat announce from the same IP replaces the device but keeps its
                            // original position in the LinkedHashMap.
                            found[ip] = dev
                        }
                    } catch (e: Exception) {
                        // 忽略畸形包
                    }
                }
            } catch (e: Exception) {
                // A socket or send failure ends listening early; onResult still gets whatever was
                // collected, which is empty if the failure happened before the loop.
                e.printStackTrace()
            } finally {
                sock?.close()
            }
            onResult(found.values.toList())
        }.start()
    }
}
