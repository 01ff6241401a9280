package com.normerex.caller

import android.os.Looper
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A stand-in from stubs/ run as its own process, as the README starts it; its output is kept. */
class Peer(vararg args: String) : AutoCloseable {
    private val lines = LinkedBlockingQueue<String>()
    private val process: Process = ProcessBuilder(
        listOf(File(System.getProperty("java.home"), "bin/java").path) + args
    ).redirectErrorStream(true).start()

    init {
        Thread { process.inputStream.bufferedReader().forEachLine { lines.put(it) } }
            .apply { isDaemon = true }.start()
        await("listening")
    }

    /** Waits for the next printed line that contains [text], and returns it. */
    fun await(text: String, timeoutMs: Long = 20000): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            val left = end - System.currentTimeMillis()
            val line = lines.poll(maxOf(left, 0), TimeUnit.MILLISECONDS)
                ?: throw AssertionError("no line with \"$text\" from ${process.info().arguments().map { it.toList() }}")
            if (line.contains(text)) return line
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        fun freePort(): Int = ServerSocket(0).use { it.localPort }

        /** The PC big screen over [folder]; its UDP port is the one Discovery sends to; a non-empty [token] is one it requires. */
        fun screen(folder: File, tcpPort: Int = freePort(), token: String = "") =
            Peer("stubs/PcScreen.java", folder.path, tcpPort.toString(), "8899", "Test screen", token) to tcpPort

        fun cloud(screenPort: Int, port: Int = freePort()) =
            Peer("stubs/CloudRelay.java", port.toString(), "127.0.0.1:$screenPort", "Test screen") to port
    }
}

/** Runs the main looper until [cond] holds, while worker threads answer. */
fun waitUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** The title of the NoticeDialog on show, if any. */
fun lastNotice(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.dialogTitle)?.text?.toString()

/** A fresh install: AppState is a process-wide object, and each test has a new application. */
fun resetAppState() {
    AppState::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(AppState, null)
    listOf(AppState.devices, AppState.manualDevices, AppState.knownDevices, AppState.history).forEach { it.clear() }
    AppState.online = false
    AppState.cloudOnline = false
}
