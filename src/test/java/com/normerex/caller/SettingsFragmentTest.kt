package com.normerex.caller

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var activity: AppCompatActivity

    @Before fun fresh() = resetAppState()

    /** Starts the app, lets [setUp] write its settings, then opens Settings from the bottom bar. */
    private fun openSettings(setUp: () -> Unit = {}) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        setUp()
        activity.findViewById<View>(R.id.nav_settings)!!.performClick()
        shadowOf(activity.mainLooper).idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)!!.text.toString()

    @Test
    fun statusCardShowsTheScreenAndRechecksOnTap() {
        val (screen, port) = Peer.screen(tmp.newFolder())
        openSettings {
            AppState.ip = "127.0.0.1"; AppState.port = port.toString(); AppState.deviceName = "Test screen"
        }
        waitUntil { text(R.id.tvConnStatus) == "连接正常" }
        assertEquals("Test screen", text(R.id.tvConnDevice))
        assertEquals("127.0.0.1:$port", text(R.id.tvConnIp))

        screen.close()
        activity.findViewById<View>(R.id.cardConnStatus)!!.performClick()
        waitUntil { text(R.id.tvConnStatus) == "未连接" }
        assertFalse(AppState.online)
    }

    @Test
    fun statusCardWithoutATarget() {
        openSettings()
        assertEquals("未连接设备", text(R.id.tvConnDevice))
        assertEquals("未连接", text(R.id.tvConnStatus))
    }

    @Test
    fun speechSettingsAreSavedClamped() {
        openSettings()
        activity.findViewById<SwitchCompat>(R.id.swSpeak)!!.isChecked = false
        activity.findViewById<EditText>(R.id.etRepeat)!!.setText("25")
        activity.findViewById<EditText>(R.id.etDuration)!!.setText("1")
        val chips = activity.findViewById<android.view.ViewGroup>(R.id.rateContainer)!!
        chips.getChildAt(2).performClick()
        activity.findViewById<View>(R.id.btnSave)!!.performClick()

        assertFalse(AppState.speak)
        assertEquals(10, AppState.repeat)
        assertEquals(3, AppState.duration)
        assertEquals(2, AppState.rate)
        assertEquals("10", text(R.id.etRepeat))
        assertEquals("3", text(R.id.etDuration))

        activity.findViewById<EditText>(R.id.etRepeat)!!.setText("abc")
        activity.findViewById<EditText>(R.id.etDuration)!!.setText("")
        activity.findViewById<View>(R.id.btnSave)!!.performClick()
        assertEquals(1, AppState.repeat)
        assertEquals(12, AppState.duration)
    }

    @Test
    fun accountRegistersIsRefusedLogsInAndOut() {
        val (screen, screenPort) = Peer.screen(tmp.newFolder())
        val (cloud, cloudPort) = Peer.cloud(screenPort)
        screen.use { cloud.use {
            openSettings { AppState.cloudHost = "127.0.0.1"; AppState.cloudPort = cloudPort }
            fun submit(user: String, pwd: String, button: Int) {
                val d = ShadowDialog.getLatestDialog()
                d.findViewById<EditText>(R.id.etLoginUser)!!.setText(user)
                d.findViewById<EditText>(R.id.etLoginPwd)!!.setText(pwd)
                d.findViewById<View>(button)!!.performClick()
            }
            activity.findViewById<View>(R.id.btnLogin)!!.performClick()
            submit("alice", "123", R.id.btnLoginRegister)
            assertEquals("密码长度需为 6-32 位", dialogText(R.id.tvLoginError))
            submit("alice", "secret1", R.id.btnLoginRegister)
            waitUntil { AppState.cloudLoggedIn && !ShadowDialog.getLatestDialog().isShowing }
            cloud.await("register alice")
            waitUntil { text(R.id.tvLoginHint) == "云端已连接 · Test screen在线" }
            assertEquals("alice", text(R.id.tvLoginName))

            activity.findViewById<View>(R.id.btnLogin)!!.performClick()
            assertEquals("未登录", text(R.id.tvLoginName))
            assertFalse(AppState.cloudLoggedIn)
            cloud.await("logout alice")

            activity.findViewById<View>(R.id.btnLogin)!!.performClick()
            submit("alice", "wrong-password", R.id.btnLoginOk)
            waitUntil { dialogText(R.id.tvLoginError) == "账号或密码错误" }
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertFalse(AppState.cloudLoggedIn)
            submit("alice", "secret1", R.id.btnLoginOk)
            waitUntil { AppState.cloudLoggedIn }
            assertEquals("alice", AppState.cloudUser)
        } }
    }
}
