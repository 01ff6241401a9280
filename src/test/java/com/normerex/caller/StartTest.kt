package com.normerex.caller

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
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
        val rates = activity.findViewById<android.view.ViewGroup>(R.id.rateContainer)!!
        assertEquals(3, rates.childCount)

        activity.findViewById<View>(R.id.btnLogin)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoginDialog && dialog.isShowing)
        assertEquals("登录", dialog.findViewById<TextView>(R.id.tvBtnLogin)!!.text.toString())
    }
}
