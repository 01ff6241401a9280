/*
 * Runs the real app for hand testing under Robolectric. A daemon thread copies console lines into
 * a queue, and the test thread polls that queue every 100 ms. On each poll it moves the main
 * looper forward by the real time that passed and reports any new toast, started activity or
 * permission request. It then runs one command against the showing dialog, or the activity's
 * window when no dialog is open. The loop ends on quit, which also arrives by itself when input
 * ends.
 */
package com.normerex.caller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The app's start here: MainActivity launched under Robolectric, driven from the console.
 * Each command is one line; `help` lists them. The main looper follows the wall clock, so the
 * heartbeat and the screens' polls run as they would on a phone.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private val help = """
        show                    print the screen (and an open dialog)
        nav home|toolbox|settings
        tap ID|TEXT             click a view by its id, or the first view showing TEXT
        long ID|TEXT            long-press it
        type ID TEXT            put TEXT in an input field
        pick ID N               choose entry N (from 0) of a list or spinner
        hold ID / release ID    press and hold a view, then let go
        file PATH               answer the open file picker with this file
        grant                   allow what the app last asked permission for
        pref KEY VALUE          set a setting in prefs lan_caller (numbers as int), e.g. cloud_port 8080
        wait SECONDS            let the app run
        quit
    """.trimIndent()

    @Test
    fun run() {
        val ctx = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val input = LinkedBlockingQueue<String>()
        // Adds "quit" when the input ends, so closing stdin shuts the activity down cleanly. The
        // thread is a daemon so it never keeps the JVM alive.
        Thread { System.`in`.bufferedReader().forEachLine { input.put(it) }; input.put("quit") }
            .apply { isDaemon = true }.start()
        var last = System.nanoTime() / 1_000_000
        // Moves the looper forward by the milliseconds elapsed since the previous call, floored at
        // 0. Timers posted with a delay therefore fire in real time.
        fun followClock() { // the main looper follows the wall clock
            val now = System.nanoTime() / 1_000_000
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(0, now - last)))
            last = now
        }
        // Each toast and each permission request is printed once: only a value that differs from
        // the last one reported is shown.
        var lastToast: String? = null
        var lastAsked: Any? = null
        println("MainActivity started. Type `help` for the commands.")
        show(activity.window.decorView)
        while (true) {
            val line = input.poll(100, TimeUnit.MILLISECONDS)
            followClock()
            val toast = ShadowToast.getTextOfLatestToast()
            if (toast != null && toast != lastToast) { println("[toast] $toast"); lastToast = toast }
            // Reading nextStartedActivity consumes it. A chooser wraps the real intent in
            // EXTRA_INTENT, so the inner intent is printed when there is one.
            shadowOf(activity).nextStartedActivity?.let { i ->
                val inner = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: i
                println("[opens] ${inner.action} ${inner.data ?: ""} ${inner.type ?: ""}".trimEnd())
            }
            val asked = shadowOf(activity).lastRequestedPermission
            // Compared by identity, so a new request that lists the same permissions is still
            // reported.
            if (asked != null && asked !== lastAsked) {
                println("[asks permission] ${asked.requestedPermissions.joinToString()} (type `grant`)"); lastAsked = asked
            }
            // The housekeeping above runs on every poll, even when no command arrived.
            if (line == null || line.isBlank()) continue
            // The limit of 3 keeps everything after the second word together. For example, "type
            // etCustom hello world" gives a text of "hello world".
            val parts = line.trim().split(Regex("\\s+"), limit = 3)
            val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?: activity.window.decorView
            try {
                when (parts[0]) {
                    "help" -> println(help)
                    "show" -> { show(activity.window.decorView); if (root !== activity.window.decorView) { println("-- dialog --"); show(root) } }
                    "nav" -> activity.findViewById<View>(ctx.resources.getIdentifier("nav_${parts[1]}", "id", ctx.packageName))!!.performClick()
                    "tap" -> find(root, line.trim().substringAfter(' ')).performClick()
                    "long" -> find(root, line.trim().substringAfter(' ')).performLongClick()
                    "type" -> (find(root, parts[1]) as EditText).setText(parts.getOrElse(2) { "" })
                    "pick" -> (find(root, parts[1]) as AdapterView<*>).let { v ->
                        val n = parts[2].toInt()
                        // Spinners take a selection directly. Lists need the child view, which is
                        // indexed relative to the first visible row.
                        if (v is android.widget.Spinner) v.setSelection(n)
                        else v.performItemClick(v.getChildAt(n - v.firstVisiblePosition), n, v.adapter.getItemId(n))
                    }
                    "hold", "release" -> find(root, parts[1]).let { v ->
                        val t = SystemClock.uptimeMillis()
                        val action = if (parts[0] == "hold") MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP
                        // Sends a single event at the view's centre; a hold stays pressed until a
                        // matching release.
                        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.width / 2f, v.height / 2f, 0))
                    }
                    "file" -> {
                        // Answers the pending startActivityForResult as if the picker had returned
                        // this file's URI.
                        val intent = shadowOf(activity).nextStartedActivityForResult
                            ?: error("no file picker is open")
                        shadowOf(activity).receiveResult(intent.intent, android.app.Activity.RESULT_OK,
                            Intent().setData(Uri.fromFile(File(parts[1]).absoluteFile)))
                    }
                    "pref" -> ctx.getSharedPreferences("lan_caller", Context.MODE_PRIVATE).edit().apply {
                        val v = parts[2]
                        if (v.toIntOrNull() != null) putInt(parts[1], v.toInt())
                        else if (v == "true" || v == "false") putBoolean(parts[1], v.toBoolean())
                        else putString(parts[1], v)
                    }.apply()
                    "grant" -> shadowOf(activity.application)
                        .grantPermissions(*(shadowOf(activity).lastRequestedPermission ?: error("nothing was asked")).requestedPermissions)
                    "wait" -> {
                        // Accepts fractional seconds and keeps the looper following the clock in
                        // 50 ms steps until the time is up.
                        val end = System.nanoTime() / 1_000_000 + (parts[1].toDouble() * 1000).toLong()
                        while (System.nanoTime() / 1_000_000 < end) { Thread.sleep(50); followClock() }
                    }
                    "quit" -> { controller.pause().stop().destroy(); return }
                    else -> println("unknown command; type `help`")
                }
            } catch (e: Exception) {
                // A failing command prints its message and the loop carries on.
                println("! ${e.message ?: e}")
            }
        }
    }

    /**
     * Gives an empty name for views without an id, for framework ids and for ids that do not
     * resolve.
     */
    private fun idName(v: View): String = if (v.id == View.NO_ID) "" else runCatching {
        if (v.resources.getResourcePackageName(v.id) == "android") "" else v.resources.getResourceEntryName(v.id)
    }.getOrDefault("")

    /** A view by id name, else the first shown view whose text contains [key]. */
    private fun find(root: View, key: String): View {
        // An id name wins when it resolves and the view exists. Otherwise the search is
        // depth-first over shown views only, and it climbs from a matching text to its nearest
        // clickable ancestor.
        val id = root.resources.getIdentifier(key, "id", root.context.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        fun walk(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.contains(key)) {
                var c: View = v
                while (!c.isClickable && c.parent is View) c = c.parent as View
                return if (c.isClickable) c else v
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return walk(root) ?: error("nothing called or showing \"$key\"")
    }

    /** Prints the shown views that carry an id or text, indented by depth. */
    private fun show(v: View, depth: Int = 0) {
        if (!v.isShown) return
        val name = idName(v)
        // Lists and the bottom bar are printed as one line each, and their children are not
        // visited.
        val what = when (v) {
            is EditText -> "[${v.text}]" + if (v.text.isEmpty() && v.hint != null) " (${v.hint})" else ""
            is CompoundButton -> (if (v.isChecked) "(x) " else "( ) ") + v.text
            is TextView -> v.text.toString()
            is ProgressBar -> "${v.progress}%"
            is BottomNavigationView -> (0 until v.menu.size()).joinToString(" | ") {
                v.menu.getItem(it).let { m -> if (m.itemId == v.selectedItemId) "[${m.title}]" else "${m.title}" }
            }
            is AdapterView<*> -> (0 until (v.adapter?.count ?: 0)).joinToString(" | ", "{", "}") { "$it: ${v.adapter.getItem(it)}" }
            else -> ""
        }
        if (name.isNotEmpty() || what.isNotBlank()) println("  ".repeat(depth) + listOf(name, what).filter { it.isNotBlank() }.joinToString(": "))
        if (v is ViewGroup && v !is AdapterView<*> && v !is BottomNavigationView) for (i in 0 until v.childCount) show(v.getChildAt(i), depth + 1)
    }
}
