package com.normerex.caller

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ToolboxFragmentTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var activity: AppCompatActivity
    private lateinit var pcFolder: File

    @Before fun fresh() {
        resetAppState()
        pcFolder = tmp.newFolder("pc")
        File(pcFolder, "a.txt").writeText("hello\n")
        File(pcFolder, "b.bin").writeBytes(Random(1).nextBytes(2048))
    }

    /** Starts the app, lets [setUp] choose the target, then opens Toolbox from the bottom bar. */
    private fun openToolbox(setUp: () -> Unit = {}) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        setUp()
        activity.findViewById<View>(R.id.nav_toolbox)!!.performClick()
        shadowOf(activity.mainLooper).idle()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun rows() = view<ViewGroup>(R.id.remoteList).let { l ->
        (0 until l.childCount).map { i -> (l.getChildAt(i) as ViewGroup).let { r ->
            (r.getChildAt(0) as TextView).text.toString() + " " + (r.getChildAt(1) as TextView).text
        } }
    }
    private fun row(name: String) = view<ViewGroup>(R.id.remoteList).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) as ViewGroup }.first { (it.getChildAt(0) as TextView).text == name }
    }

    private fun withScreen(token: String = "", body: (Peer) -> Unit) {
        val (screen, port) = Peer.screen(pcFolder, token = token)
        screen.use {
            openToolbox { AppState.ip = "127.0.0.1"; AppState.port = port.toString(); AppState.deviceName = "Test screen"; AppState.token = token }
            body(screen)
        }
    }

    @Test
    fun listShowsThePcFilesAndTheStatusCardTheLink() = withScreen {
        waitUntil { rows().size == 2 }
        assertEquals(listOf("a.txt 6 B", "b.bin 2.0 KB"), rows())
        assertFalse(view<View>(R.id.tvRemoteEmpty).isShown)

        assertEquals(AppState.clientName, text(R.id.tvMyDeviceName))
        assertEquals("未连接", text(R.id.tvMyStatus))
        AppState.online = true
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals("已连接 Test screen", text(R.id.tvMyStatus))
    }

    @Test
    fun aPickedFileArrivesWholeAndShowsInTheList() = withScreen { screen ->
        waitUntil { rows().size == 2 }
        val phoneFile = tmp.newFile("photo.jpg").apply { writeBytes(Random(2).nextBytes(300_000)) }
        view<View>(R.id.btnPickFile).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(phoneFile)))

        waitUntil { text(R.id.tvUpStatus) == "已发送到电脑：photo.jpg" }
        screen.await("file_upload")
        assertArrayEquals(phoneFile.readBytes(), File(pcFolder, "photo.jpg").readBytes())
        assertEquals(100, view<ProgressBar>(R.id.pbUpload).progress)
        waitUntil { rows().size == 3 }
        assertTrue(rows().contains("photo.jpg 293.0 KB"))
    }

    @Test
    fun aTappedFileArrivesWholeInTheDownloadFolder() = withScreen {
        waitUntil { rows().size == 2 }
        row("b.bin").performClick()
        waitUntil { text(R.id.tvDownStatus).startsWith("已下载：b.bin") }
        val downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        assertArrayEquals(File(pcFolder, "b.bin").readBytes(), File(downloads, "b.bin").readBytes())
        assertEquals(100, view<ProgressBar>(R.id.pbDownload).progress)

        view<View>(R.id.btnOpenFolder).performClick()
        val opened = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(downloads.path, opened.data!!.path)
    }

    @Test
    fun aScreenThatNeedsATokenListsPingsAndSendsFilesWithIt() = withScreen("t0k") {
        waitUntil { rows().size == 2 }
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(3))
        waitUntil { AppState.online }
        row("a.txt").performClick()
        waitUntil { text(R.id.tvDownStatus).startsWith("已下载：a.txt") }
    }

    @Test
    fun aFileThePcNoLongerHasIsRefused() = withScreen {
        waitUntil { rows().size == 2 }
        File(pcFolder, "a.txt").delete()
        row("a.txt").performClick()
        waitUntil { text(R.id.tvDownStatus) == "no such file: a.txt" }
        assertFalse(File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.txt").exists())
    }

    @Test
    fun aListThatFailsSaysWhy() {
        openToolbox { AppState.ip = "127.0.0.1"; AppState.port = Peer.freePort().toString() }
        waitUntil { text(R.id.tvRemoteEmpty).startsWith("获取失败：连接失败") }
        assertTrue(rows().isEmpty())
    }

    @Test
    fun withoutATargetEachActionSaysSoInsteadOfConnecting() {
        openToolbox()
        assertEquals("未选择大屏", text(R.id.tvMyStatus))
        view<View>(R.id.btnReload).performClick()
        assertEquals("未选择大屏", lastNotice())
        ShadowDialog.getLatestDialog().dismiss()
        view<View>(R.id.btnPickFile).performClick()
        assertEquals("未选择大屏", lastNotice())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
