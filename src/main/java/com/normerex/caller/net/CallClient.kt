/*
 * Sends one command per TCP connection: a UTF-8 JSON header line, optionally followed by raw
 * bytes, then reads one JSON reply line. sendCall and sendVoice build the header and run exchange
 * on a new thread. That thread also calls onDone, so UI work in the callback must switch threads
 * itself. exchange turns exceptions, a missing reply, or a reply without ok=true into a failed
 * Result carrying a readable message.
 */
package com.normerex.caller.net

import com.normerex.caller.AppState
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import org.json.JSONObject

/**
 * TCP 指令发送端。
 * 一次连接 = 一条指令：发一行 JSON 头 + 可选二进制载荷，读一行 JSON 回执。
 * 网络操作都在后台线程执行。
 */
object CallClient {

    data class Result(val ok: Boolean, val message: String)

    /** 发文字呼叫指令（call）。AppState.clientName 在此处写入 */
    fun sendCall(
        ip: String, port: Int, token: String, text: String,
        speak: Boolean, repeat: Int, duration: Int, rate: Int,
        onDone: (Result) -> Unit
    ) {
        val header = JSONObject()
            .put("type", "call")
            .put("client", AppState.clientName)
            .put("token", token)
            .put("text", text)
            .put("speak", speak)
            .put("repeat", repeat)
            .put("duration", duration)
            .put("rate", rate)
        Thread { onDone(exchange(ip, port, header, null)) }.start()
    }

    /** 发手机录音（voice 指令，带 WAV 载荷） */
    fun sendVoice(
        ip: String, port: Int, token: String, text: String, duration: Int,
        wav: ByteArray, onDone: (Result) -> Unit
    ) {
        val header = JSONObject()
            .put("type", "voice")
            .put("client", AppState.clientName)
            .put("token", token)
            .put("text", text)
            .put("duration", duration)
            .put("format", "wav")
            .put("size", wav.size)
        Thread { onDone(exchange(ip, port, header, wav)) }.start()
    }

    private fun exchange(ip: String, port: Int, header: JSONObject, payload: ByteArray?): Result {
        val sock = Socket()
        return try {
            // connect gives up after 3 s; soTimeout limits each blocking read of the reply to 15
            // s.
            sock.connect(InetSocketAddress(ip, port), 3000)
            sock.soTimeout = 15000
            sock.tcpNoDelay = true

            val out = sock.getOutputStream()
            // The newline ends the header; org.json escapes newlines inside string values, so the
            // header stays on one line.
            out.write((header.toString() + "\n").toByteArray(Charsets.UTF_8))
            out.flush()

            if (payload != null) {
                out.write(payload)   // 原始二进制，不经 Base64
                out.flush()
            }

            // 读一行 JSON 回执
            val reader = BufferedReader(InputStreamReader(sock.getInputStream(), Charsets.UTF_8))
            // A null line means the peer closed the connection without replying.
            val line = reader.readLine() ?: return Result(false, "电脑端没有回复")
            // A reply that is not JSON throws here and is reported by the catch below as a
            // connection failure.
            val resp = JSONObject(line)
            // A missing ok field counts as a rejection; the peer's error text is used when
            // present.
            if (resp.optBoolean("ok", false)) Result(true, "发送成功")
            else Result(false, resp.optString("error", "电脑端拒绝了消息"))
        } catch (e: Exception) {
            Result(false, "连接失败：" + (e.message ?: "请检查 IP 和网络"))
        } finally {
            try { sock.close() } catch (_: Exception) {}
        }
    }
}
