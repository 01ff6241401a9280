/*
 * Runs four request kinds against a desktop file-sharing service over plain TCP. Each call starts
 * its own thread, opens a fresh socket, writes one UTF-8 JSON header line carrying type, client
 * name and token, then reads one JSON reply line. Upload streams the file bytes between the header
 * and the reply. Download reads the reply first, then the advertised number of raw bytes from the
 * same socket. Results arrive only through callbacks invoked on that worker thread, and the socket
 * is closed in finally.
 */
package com.normerex.caller.net

import com.normerex.caller.AppState
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import org.json.JSONObject

/**
 * 电脑共享文件夹的客户端。协议：
 *   上传（发送到电脑）：连接（超时 4 秒） -> 发 type=file_upload 的 JSON 头行 -> 发文件字节 -> 读一行结果。
 *   列举：连接（超时 4 秒） -> 发 type=file_list -> 读一行返回的文件名列表 JSON。
 *   下载：连接（超时 4 秒） -> 发 type=file_download -> 读一行结果（含 size） -> 读 size 个字节。
 */
object FileClient {
    /**
     * Size comes from optLong, so a listing entry without a size shows as 0.
     */
    data class RemoteFile(val name:String, val size:Long)
    data class Result(val ok:Boolean, val message:String)

    private fun connect(ip:String, port:Int): Socket {
        val s = Socket()
        /**
         * The connect timeout is 4 seconds; soTimeout makes any single read that blocks over 30
         * seconds throw, which the caller's catch turns into a failure Result. tcpNoDelay stops
         * the short header from waiting on Nagle batching.
         */
        s.connect(InetSocketAddress(ip, port), 4000); s.tcpNoDelay = true; s.soTimeout = 30000
        return s
    }
    /**
     * The trailing newline ends the header, the same framing readLine expects for replies.
     */
    private fun header(obj: JSONObject) = (obj.toString() + "\n").toByteArray(Charsets.UTF_8)

    /** 上传手机文件到电脑共享文件夹。 */
    fun upload(ip:String, port:Int, token:String,
               name:String, size:Long, input: InputStream,
               onProgress:(Int)->Unit, onDone:(Result)->Unit) {
        Thread {
            var sock: Socket? = null
            try {
                val s = connect(ip, port)
                sock = s
                val out = s.getOutputStream()
                // The header declares the byte count up front, before any file bytes are written.
                val h = JSONObject().put("type","file_upload").put("client", AppState.clientName).put("token", token).put("name", name).put("size", size)
                out.write(header(h)); out.flush()
                val b = ByteArray(65536); var sent = 0L
                while (true) {
                    val r = input.read(b); if (r <= 0) break
                    out.write(b, 0, r); sent += r
                    // With size 200000, after the first 65536-byte chunk this gives 6553600/200000
                    // = 32. A size of 0 skips progress to avoid dividing by zero, and coerceIn
                    // caps the value at 100 if the stream yields more than size.
                    if (size > 0) onProgress(((sent*100)/size).toInt().coerceIn(0,100))
                }
                out.flush()
                val line = readLine(s)
                if (line == null) { onDone(Result(false, "电脑端没有回复")) }
                else {
                    val resp = JSONObject(line)
                    // Progress only jumps to 100 when the server confirms; a refusal leaves it at
                    // the last streamed value.
                    if (resp.optBoolean("ok")) onProgress(100)
                    onDone(if (resp.optBoolean("ok")) Result(true, "已发送到电脑") else Result(false, resp.optString("error","电脑端拒绝")))
                }
            } catch (e: Exception) {
                onDone(Result(false, "发送失败：" + (e.message ?: "请检查网络")))
            } finally {
                // Upload closes the caller's input stream on every path, so the caller must not
                // reuse it.
                runCatching { input.close() }
                runCatching { sock?.close() }
            }
        }.start()
    }

    /** 向电脑共享文件夹请求文件列表。 */
    fun list(ip:String, port:Int, token:String, onDone:(List<RemoteFile>?, String?)->Unit) {
        Thread {
            var sock: Socket? = null
            try {
                val s = connect(ip, port)
                sock = s
                val out = s.getOutputStream()
                val obj = JSONObject().put("type","file_list").put("client", AppState.clientName).put("token", token)
                out.write(header(obj)); out.flush()
                val line = readLine(s)
                if (line == null) { onDone(null, "电脑端没有回复") }
                else {
                    val resp = JSONObject(line)
                    if (resp.optBoolean("ok")) {
                        val arr = resp.optJSONArray("files")
                        val list = ArrayList<RemoteFile>()
                        if (arr != null) for (i in 0 until arr.length()) {
                            val f = arr.getJSONObject(i)
                            // getString throws when an entry lacks a name, which fails the whole
                            // listing through the catch rather than skipping the entry.
                            list.add(RemoteFile(f.getString("name"), f.optLong("size")))
                        }
                        onDone(list, null)
                    } else onDone(null, resp.optString("error","电脑端拒绝"))
                }
            } catch (e: Exception) {
                onDone(null, "连接失败：" + (e.message ?: "请检查网络"))
            } finally {
                runCatching { sock?.close() }
            }
        }.start()
    }

    /** 自检：能连上共享服务并拿到响应。 */
    fun ping(ip:String, port:Int, token:String, onDone:(Boolean,String)->Unit) {
        Thread {
            var sock: Socket? = null
            try {
                val s = connect(ip, port)
                sock = s
                val out = s.getOutputStream()
                // Ping sends an ordinary file_list request and judges only the ok flag; the
                // returned file list is ignored.
                out.write(header(JSONObject().put("type","file_list").put("client", AppState.clientName).put("token", token))); out.flush()
                val line = readLine(s)
                if (line == null) onDone(false, "电脑端没有回复")
                else {
                    val resp = JSONObject(line)
                    if (resp.optBoolean("ok")) onDone(true, "连接正常，大屏在线")
                    else onDone(false, "已连通但服务异常：" + resp.optString("error","请稍后重试"))
                }
            } catch (e: Exception) {
                onDone(false, "无法连接：" + (e.message ?: "请检查 IP、端口与网络"))
            } finally {
                runCatching { sock?.close() }
            }
        }.start()
    }

    /** 从电脑共享文件夹下载一个文件到本机（由 sink 提供输出流）。 */
    fun download(ip:String, port:Int, token:String, name:String,
                 sink: (Long)->OutputStream?,
                 onProgress:(Int)->Unit, onDone:(Result)->Unit) {
        Thread {
            var sock: Socket? = null
            try {
                val s = connect(ip, port)
                sock = s
                val out = s.getOutputStream()
                val obj = JSONObject().put("type","file_download").put("client", AppState.clientName).put("token", token).put("name", name)
                out.write(header(obj)); out.flush()
                val line = readLine(s)
                if (line == null) { onDone(Result(false, "电脑端没有回复")) }
                else {
                    val resp = JSONObject(line)
                    if (!resp.optBoolean("ok")) { onDone(Result(false, resp.optString("error","电脑端拒绝"))) }
                    else {
                        // When size is absent or 0, the copy loop never runs and the download is
                        // reported as successful with nothing written.
                        val size = resp.optLong("size", 0L)
                        // sink receives the declared size and runs on the worker thread; returning
                        // null aborts before any file bytes are read.
                        val target = sink(size)
                        if (target == null) { onDone(Result(false, "无法创建本地文件")) }
                        else {
                            try {
                                val input = s.getInputStream()
                                val b = ByteArray(65536); var got = 0L
                                // 只读取服务端声明的 size 个字节
                                while (size > 0 && got < size) {
                                    // Reads are capped at the bytes still owed: with size 100000
                                    // and got 65536, want = min(65536, 34464) = 34464, so nothing
                                    // past the declared size is consumed.
                                    val want = minOf(b.size.toLong(), size-got).toInt()
                                    val r = input.read(b, 0, want); if (r <= 0) break
                                    target.write(b, 0, r); got += r
                                    onProgress(((got*100)/size).toInt().coerceIn(0,100))
                                }
                                target.flush()
                                // If the stream ends early, got stays below size; the partly
                                // written target is still closed but the result reports an
                                // incomplete download.
                                if (size > 0 && got != size) onDone(Result(false, "下载不完整"))
                                else { onProgress(100); onDone(Result(true, "已下载：$name")) }
                            } finally { runCatching { target.close() } }
                        }
                    }
                }
            } catch (e: Exception) {
                onDone(Result(false, "下载失败：" + (e.message ?: "请检查网络")))
            } finally {
                runCatching { sock?.close() }
            }
        }.start()
    }

    private fun readLine(sock: Socket): String? {
        // Reads byte by byte up to the newline: a buffered reader would take file bytes that follow
        // the reply line away from download.
        val input = sock.getInputStream()
        val line = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            // At end of stream, an empty buffer yields null, so callers report no reply. Partial
            // text without a newline is still returned as a line.
            if (c == -1) return if (line.size() == 0) null else line.toString("UTF-8")
            // Only '\n' ends a line; a preceding '\r' stays in the returned text.
            if (c == '\n'.code) return line.toString("UTF-8")
            line.write(c)
        }
    }
}
