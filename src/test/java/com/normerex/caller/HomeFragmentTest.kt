package com.normerex.caller

import android.Manifest
import android.app.Application
import android.graphics.Color
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /**
     * Gives each test fresh folders; the screen peer for the voice test writes its wav file into
     * one of them.
     */
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var activity: AppCompatActivity

    @Before fun start() {
        // Resets AppState before the activity is built, because the fragment reads it in
        // onViewCreated.
        resetAppState()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!
    /**
     * Idles the main looper after the click so that posted UI updates are done before the
     * assertions.
     */
    private fun tap(id: Int) { view<View>(id).performClick(); shadowOf(activity.mainLooper).idle() }
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown(id: Int) = view<View>(id).isShown
    /**
     * Device rows are chips, read as TextView for their text and color.
     */
    private fun row(container: Int, i: Int) = view<ViewGroup>(container).getChildAt(i) as TextView

    private fun target(port: Int) { AppState.ip = "127.0.0.1"; AppState.port = port.toString() }

    @Test
    fun searchFindsTheScreenAndPickingMakesItTheTarget() {
        tap(R.id.btnSearchDevices)
        waitUntil(8000) { text(R.id.tvDeviceHint).startsWith("未找到大屏") }
        assertFalse(shown(R.id.tvAutoHistoryTitle))

        val (screen, port) = Peer.screen(tmp.newFolder())
        screen.use {
            tap(R.id.btnSearchDevices)
            waitUntil(8000) { text(R.id.tvDeviceHint) == "找到 1 台大屏" }
            screen.await("discover from")
            val spinner = view<Spinner>(R.id.spinnerDevices)
            // Shows the spinner label format: the name, two spaces, then the IP in brackets.
            assertEquals("Test screen  (127.0.0.1)", spinner.adapter.getItem(0).toString())
            spinner.setSelection(0)
            // Waited for because the selection reaches the listener through the main looper.
            waitUntil { AppState.ip == "127.0.0.1" }
            assertEquals(port.toString(), AppState.port)
            assertEquals("Test screen", AppState.deviceName)
            assertEquals(port, AppState.knownDevices.single().tcpPort)
        }

        // The known list: a tap re-picks, a long press removes.
        assertTrue(shown(R.id.tvAutoHistoryTitle))
        // Clearing ip first shows that a tap on the known row is what sets it again.
        AppState.ip = ""
        row(R.id.autoHistoryContainer, 0).performClick()
        assertEquals("127.0.0.1", AppState.ip)
        row(R.id.autoHistoryContainer, 0).performLongClick()
        assertTrue(AppState.knownDevices.isEmpty())
        assertEquals(0, view<ViewGroup>(R.id.autoHistoryContainer).childCount)
        assertFalse(shown(R.id.tvAutoHistoryTitle))
    }

    @Test
    fun manualScreensAreSavedPickedAndRemoved() {
        // Switching to manual mode must persist the mode and swap the panels. The saved-list panel
        // stays hidden while the list is empty.
        tap(R.id.rowManual)
        assertEquals(1, AppState.connMode)
        assertTrue(shown(R.id.manualPanel))
        assertFalse(shown(R.id.autoPanel))
        assertFalse(shown(R.id.manualSavedPanel))
        tap(R.id.btnAddManual)
        assertTrue(shown(R.id.manualInputPanel))

        type(R.id.etManualIp, "192.168.1.20")
        // An empty port must fall back to 8898.
        type(R.id.etManualPort, "")
        tap(R.id.btnSaveManual)
        assertEquals("192.168.1.20", AppState.ip)
        assertEquals("8898", AppState.port)
        assertFalse(shown(R.id.manualInputPanel))
        assertEquals("电脑大屏  (192.168.1.20)", row(R.id.manualDeviceContainer, 0).text.toString())

        AppState.ip = ""
        row(R.id.manualDeviceContainer, 0).performClick()
        assertEquals("192.168.1.20", AppState.ip)
        // White text marks the selected chip, which is how the current target is shown.
        assertEquals(Color.WHITE, row(R.id.manualDeviceContainer, 0).currentTextColor) // the target stands out
        row(R.id.manualDeviceContainer, 0).performLongClick()
        assertTrue(AppState.manualDevices.isEmpty())
        assertFalse(shown(R.id.manualSavedPanel))
    }

    @Test
    fun manualInputRefusesBadAddressesPortsAndRepeats() {
        tap(R.id.rowManual)
        tap(R.id.btnAddManual)
        // Rejected because 300 exceeds 255.
        type(R.id.etManualIp, "300.1.1.1")
        tap(R.id.btnSaveManual)
        assertEquals("IP 地址无效", lastNotice())
        type(R.id.etManualIp, "10.0.0.5"); type(R.id.etManualPort, "70000")
        tap(R.id.btnSaveManual)
        assertEquals("端口无效", lastNotice())
        assertTrue(AppState.manualDevices.isEmpty())

        type(R.id.etManualIp, "10.0.0.5"); type(R.id.etManualPort, "9000")
        tap(R.id.btnSaveManual)
        tap(R.id.btnAddManual)
        // The same IP with a different port is refused as a repeat, and the entry saved first,
        // with port 9000, remains.
        type(R.id.etManualIp, "10.0.0.5"); type(R.id.etManualPort, "9001")
        tap(R.id.btnSaveManual)
        assertEquals("已保存过", lastNotice())
        assertEquals(9000, AppState.manualDevices.single().tcpPort)
        tap(R.id.btnCancelManual)
        assertFalse(shown(R.id.manualInputPanel))
    }

    @Test
    fun textCallsReachTheScreenWithTheSpeechSettingsAndAreKept() {
        val (screen, port) = Peer.screen(tmp.newFolder())
        screen.use {
            target(port)
            // These values must appear unchanged in the line the screen peer reports.
            AppState.speak = false; AppState.repeat = 2; AppState.duration = 20; AppState.rate = 1
            assertTrue(shown(R.id.tvEmpty))

            type(R.id.etNumber, "12"); type(R.id.etCounter, "3")
            tap(R.id.btnSend)
            assertEquals("CALL from ${AppState.clientName}: 请 12 号到 3 号窗口 (speak=false, repeat=2, duration=20s, rate=1)",
                screen.await("CALL from"))

            (view<ViewGroup>(R.id.chipContainer).getChildAt(1)).performClick()
            assertEquals(1, AppState.template)
            type(R.id.etCustom, "请张三到前台")
            tap(R.id.btnSend)
            assertTrue(screen.await("CALL from").contains(": 请张三到前台 ("))
            // History is newest first.
            waitUntil { AppState.history == listOf("请张三到前台", "请 12 号到 3 号窗口") }
            assertFalse(shown(R.id.tvEmpty))

            // A tap on an entry puts it back as a custom call.
            view<ListView>(R.id.lvHistory).performItemClick(null, 1, 0)
            assertEquals("请 12 号到 3 号窗口", text(R.id.etCustom))
            tap(R.id.btnSend)
            assertTrue(screen.await("CALL from").contains(": 请 12 号到 3 号窗口 ("))
            waitUntil { AppState.history.first() == "请 12 号到 3 号窗口" }
            assertEquals(2, AppState.history.size)
        }
    }

    @Test
    fun anEmptyCallOrNoTargetSendsNothing() {
        // With a number but no counter the call is empty, so the content check fires before the
        // target check.
        type(R.id.etNumber, "12")
        tap(R.id.btnSend)
        assertEquals("呼叫内容为空", lastNotice())

        type(R.id.etCounter, "3")
        tap(R.id.btnSend)
        assertEquals("未选择大屏", lastNotice())
        assertTrue(AppState.history.isEmpty())
    }

    @Test
    fun withTheScreenGoneTheCallGoesThroughTheCloud() {
        val (screen, screenPort) = Peer.screen(tmp.newFolder())
        val (cloud, cloudPort) = Peer.cloud(screenPort)
        screen.use { cloud.use {
            AppState.cloudHost = "127.0.0.1"; AppState.cloudPort = cloudPort
            val done = CountDownLatch(1)
            // Registers with the cloud peer to get a token before any call is made.
            com.normerex.caller.net.CloudApi.register("bob_1", "secret1") { AppState.cloudToken = it.token; done.countDown() }
            done.await()
            // A free port with nothing on it makes the LAN send fail, which sends the call through
            // the cloud peer instead.
            target(Peer.freePort()) // nothing listens there

            type(R.id.etNumber, "7"); type(R.id.etCounter, "2")
            tap(R.id.btnSend)
            waitUntil { ShadowToast.getTextOfLatestToast() == "云端广播已送达" }
            cloud.await("broadcast from bob_1")
            // The call reaches the screen peer even though it went through the cloud.
            assertTrue(screen.await("CALL from").contains(": 请 7 号到 2 号窗口 ("))
            assertEquals(listOf("请 7 号到 2 号窗口"), AppState.history)
        } }
    }

    private fun touch(action: Int) {
        val t = SystemClock.uptimeMillis()
        // Dispatches the event to the record button, then idles the looper so the listener's UI
        // changes take effect.
        view<View>(R.id.btnRecord).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, 10f, 0))
        shadowOf(activity.mainLooper).idle()
    }

    @Test
    fun aHeldAndReleasedRecordButtonDeliversAWav() {
        val folder = tmp.newFolder()
        val (screen, port) = Peer.screen(folder)
        screen.use {
            target(port)
            shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
            tap(R.id.tabVoice)
            assertTrue(shown(R.id.cardVoice))
            assertFalse(shown(R.id.cardText))
            type(R.id.etVoiceNumber, "5"); type(R.id.etVoiceCounter, "1")

            touch(MotionEvent.ACTION_DOWN)
            assertEquals("正在录音，松开发送", text(R.id.tvRecord))
            // Pressing must vibrate for 80 ms before recording starts.
            assertEquals(80L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
            // Held long enough that the file has data beyond its 44-byte header.
            Thread.sleep(400)
            touch(MotionEvent.ACTION_UP)
            val line = screen.await("VOICE from")
            assertTrue(line, line.contains(": 请 5 号到 1 号窗口 ("))
            // Exactly one wav file must arrive, and it must start with a RIFF header.
            val wav = folder.listFiles { f -> f.name.endsWith(".wav") }!!.single().readBytes()
            assertEquals("RIFF", String(wav, 0, 4))
            assertTrue(wav.size > 44)
            assertEquals("按住录音", text(R.id.tvRecord))
        }
    }

    @Test
    fun aScreenThatNeedsATokenTakesTextAndVoiceCallsWithIt() {
        val (screen, port) = Peer.screen(tmp.newFolder(), token = "t0k")
        screen.use {
            // The same token goes to both the screen peer and AppState, and both call types must
            // be accepted.
            target(port); AppState.token = "t0k"
            type(R.id.etNumber, "7"); type(R.id.etCounter, "2")
            tap(R.id.btnSend)
            assertTrue(screen.await("CALL from").contains(": 请 7 号到 2 号窗口 ("))

            shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
            tap(R.id.tabVoice)
            touch(MotionEvent.ACTION_DOWN)
            Thread.sleep(400)
            touch(MotionEvent.ACTION_UP)
            screen.await("VOICE from")
        }
    }

    @Test
    fun recordingAsksForTheMicrophoneAndNeedsATarget() {
        tap(R.id.tabVoice)
        // Without the permission the first press only asks for it, so the release sends nothing
        // and the label stays unchanged.
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        assertEquals("按住录音", text(R.id.tvRecord))

        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the permission but no target, a recording is made and then refused with a notice.
        touch(MotionEvent.ACTION_DOWN)
        Thread.sleep(200)
        touch(MotionEvent.ACTION_UP)
        assertEquals("未选择大屏", lastNotice())

        touch(MotionEvent.ACTION_DOWN)
        // A cancel must reset the label and leave no .pcm file in the cache directory.
        touch(MotionEvent.ACTION_CANCEL)
        assertEquals("按住录音", text(R.id.tvRecord))
        assertTrue(activity.cacheDir.listFiles()!!.none { it.name.endsWith(".pcm") })
    }
}
