package com.normerex.caller

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun fresh() = resetAppState()

    @Test
    fun homeShowsAndTheBottomBarSwitchesScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = { activity.supportFragmentManager.findFragmentById(R.id.nav_host) }
        assertTrue(host() is HomeFragment)

        activity.findViewById<View>(R.id.nav_toolbox)!!.performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(host() is ToolboxFragment)

        activity.findViewById<View>(R.id.nav_settings)!!.performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(host() is SettingsFragment)
        assertEquals(3, activity.findViewById<ViewGroup>(R.id.rateContainer)!!.childCount)

        activity.findViewById<View>(R.id.btnLogin)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoginDialog && dialog.isShowing)
        assertEquals("登录", dialog.findViewById<TextView>(R.id.tvBtnLogin)!!.text.toString())
    }

    @Test
    fun heartbeatFollowsTheSelectedScreen() {
        val (screen, port) = Peer.screen(tmp.newFolder())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppState.ip = "127.0.0.1"
        AppState.port = port.toString()
        val looper = shadowOf(Looper.getMainLooper())

        looper.idleFor(Duration.ofSeconds(3))
        waitUntil { AppState.online }
        screen.await("file_list")

        screen.close()
        looper.idleFor(Duration.ofMinutes(3))
        waitUntil { !AppState.online }
    }

    @Test
    fun heartbeatWithoutATargetIsOffline() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppState.online = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AppState.online)
        assertEquals(0L, AppState.onlineAt)
    }
}
