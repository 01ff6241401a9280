/*
 * Hosts the bottom-navigation screens and keeps a periodic reachability check. onCreate
 * initializes AppState first, shows HomeFragment only on a fresh start and schedules a main-looper
 * Runnable. That Runnable pings the stored ip:port through FileClient, first after 3 seconds and
 * then every 3 minutes, and writes online and onlineAt into AppState. onDestroy removes the
 * pending Runnable so the loop stops with the activity.
 */
package com.normerex.caller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.normerex.caller.databinding.ActivityMainBinding
import com.normerex.caller.net.FileClient

class MainActivity : AppCompatActivity() {

    private lateinit var b: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before anything else here because the heartbeat later reads ip, port and token from
        // AppState.
        AppState.init(this)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)

        // After recreation, the fragment manager restores the shown fragment, and replacing it
        // again would reset the tab.
        if (savedInstanceState == null) {
            switch(HomeFragment())
        }

        b.bottomNav.setOnItemSelectedListener(navListener)

        // 心跳：每 3 分钟 ping 一次目标 ip:port，在线状态写入 AppState
        handler.postDelayed(heartbeat, 3_000L)  // 启动后 3s 首次 ping
    }

    /**
     * Property initializers run at construction, so handler and heartbeat already exist when
     * onCreate schedules the first run.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val heartbeat = object : Runnable {
        override fun run() {
            doHeartbeat()
            // Reposts itself right after starting a ping, so runs stay 3 minutes apart whatever
            // the ping result.
            handler.postDelayed(this, HEARTBEAT_INTERVAL)
        }
    }

    private fun doHeartbeat() {
        val ip = AppState.ip
        // With no IP set, the status is marked offline without any network call.
        if (ip.isBlank()) {
            AppState.online = false
            return
        }
        // An empty or non-numeric port, for example "abc", falls back to 8898.
        val port = AppState.port.toIntOrNull() ?: 8898
        FileClient.ping(ip, port, AppState.token) { ok, _ ->
            AppState.online = ok
            AppState.onlineAt = System.currentTimeMillis()
        }
    }

    override fun onDestroy() {
        // Without this, the main-looper handler would keep the Runnable, and through it this
        // activity, running after destruction.
        handler.removeCallbacks(heartbeat)
        super.onDestroy()
    }

    /**
     * Each tab press builds a new fragment instance. Unknown ids fall back to Home, and returning
     * true marks the item as selected.
     */
    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        val f = when (item.itemId) {
            R.id.nav_toolbox -> ToolboxFragment()
            R.id.nav_settings -> SettingsFragment()
            else -> HomeFragment()
        }
        switch(f)
        true
    }

    private fun switch(f: Fragment) {
        // Swaps the content of nav_host without adding to the back stack, so Back does not step
        // through tabs.
        supportFragmentManager.beginTransaction().replace(R.id.nav_host, f).commit()
    }

    companion object {
        private const val HEARTBEAT_INTERVAL = 3 * 60 * 1000L  // 3 分钟
    }
}
