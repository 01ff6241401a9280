/*
 * Settings screen that shows the local connection status and the cloud login state, and edits the
 * speech switch, repeat count, playback seconds and speech rate held in AppState. onResume renders
 * both status areas and starts a FileClient ping. It also schedules two main-thread loops: local
 * status every 2 s, and cloud devices every 15 s while logged in. onPause and onDestroyView remove
 * both loops. Async ping and device results are written to AppState on the UI thread and re-render
 * only if the binding still exists. Speak, repeat and duration are stored only when Save is
 * tapped, while a rate chip tap writes AppState.rate at once.
 */
package com.normerex.caller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.normerex.caller.databinding.FragmentSettingsBinding
import com.normerex.caller.net.CloudApi
import com.normerex.caller.net.FileClient

class SettingsFragment : Fragment() {

    private var _b: FragmentSettingsBinding? = null
    /**
     * Non-null view of the binding, valid only between onCreateView and onDestroyView, so async
     * callbacks test _b instead of using this.
     */
    private val b get() = _b!!

    /**
     * A label's index here is the value stored in AppState.rate.
     */
    private val rateNames = arrayOf("标准语速", "正常", "快速")
    private val rateChips = ArrayList<TextView>()

    private val ui = Handler(Looper.getMainLooper())
    /**
     * Redraws local status from AppState every 2 s without pinging, so the dot shows the last
     * verifyNow result; the chain ends once the binding is gone.
     */
    private val uiTick = object : Runnable {
        override fun run() {
            _b ?: return
            renderStatus()
            ui.postDelayed(this, 2000L)
        }
    }
    /**
     * Set while a ping is in flight, so repeated card taps or resumes do not start overlapping
     * pings.
     */
    private var verifying = false
    /**
     * Queries cloud devices every 15 s; refreshCloudDevices itself returns early once logged out.
     */
    private val cloudTick = object : Runnable {
        override fun run() {
            _b ?: return
            refreshCloudDevices()
            ui.postDelayed(this, 15000L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _b = FragmentSettingsBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 云端登录/退出
        b.btnLogin.setOnClickListener { onLoginClick() }

        // 点状态卡片重新检测连接
        b.cardConnStatus.setOnClickListener { verifyNow() }

        // 语音开关
        b.swSpeak.isChecked = AppState.speak

        // 重复次数
        b.etRepeat.setText(AppState.repeat.toString())

        // 播放秒数
        b.etDuration.setText(AppState.duration.toString())

        // 语速 chips
        buildRateChips()
        selectRate(AppState.rate)

        // 保存按钮
        b.btnSave.setOnClickListener { save() }
    }

    override fun onResume() {
        super.onResume()
        renderStatus()
        renderLogin()
        verifyNow()
        ui.post(uiTick)
        if (AppState.cloudLoggedIn) { refreshCloudDevices(); ui.post(cloudTick) }
    }

    override fun onPause() {
        super.onPause()
        ui.removeCallbacks(uiTick)
        ui.removeCallbacks(cloudTick)
    }

    override fun onDestroyView() {
        ui.removeCallbacks(uiTick)
        ui.removeCallbacks(cloudTick)
        super.onDestroyView()
        // Cleared after the loops are removed, so late async results see a null binding and skip
        // rendering.
        _b = null
    }

    private fun onLoginClick() {
        if (AppState.cloudLoggedIn) {
            CloudApi.logout()
            AppState.clearCloudLogin()
            // No account is left to query, so the cloud polling loop stops.
            ui.removeCallbacks(cloudTick)
            renderLogin()
            Toast.makeText(requireContext(), "已退出云端账号", Toast.LENGTH_SHORT).show()
        } else {
            LoginDialog(requireActivity()) {
                renderLogin()
                refreshCloudDevices()
                // Removing before posting keeps a single 15 s chain even if onResume already
                // scheduled one.
                ui.removeCallbacks(cloudTick); ui.post(cloudTick)
                Toast.makeText(requireContext(), "云端登录成功", Toast.LENGTH_SHORT).show()
            }.show()
        }
    }

    private fun renderLogin() {
        if (AppState.cloudLoggedIn) {
            b.tvLoginName.text = AppState.cloudUser
            b.tvLoginBtnText.text = "退出"
            if (AppState.cloudOnline) {
                b.tvLoginHint.text = "云端已连接 · ${AppState.cloudDeviceName.ifBlank { "大屏" }}在线"
            } else {
                b.tvLoginHint.text = "云端已登录 · 大屏不在线时消息留存"
            }
        } else {
            b.tvLoginName.text = "未登录"
            b.tvLoginBtnText.text = "登录"
            b.tvLoginHint.text = "登录后可跨网络云端广播"
        }
    }

    private fun refreshCloudDevices() {
        if (!AppState.cloudLoggedIn) return
        CloudApi.devices { devs ->
            // 优先取电脑大屏设备，没有则用全部设备
            val fs = devs.filter { it.platform == "windows" || it.platform == "pc" }
            val list = if (fs.isEmpty()) devs else fs
            val online = list.firstOrNull { it.online }
            // Results are applied on the UI thread, and if the fragment is detached, activity is
            // null and the update is dropped.
            activity?.runOnUiThread {
                AppState.cloudOnline = online != null
                // For devices [phone online, pc offline], the list is [pc] and nothing in it is
                // online, so cloudOnline becomes false and the pc's name is kept; with no devices
                // the name is empty and renderLogin shows its fallback label.
                AppState.cloudDeviceName = online?.name ?: list.firstOrNull()?.name ?: ""
                AppState.cloudCheckedAt = System.currentTimeMillis()
                if (_b != null) renderLogin()
            }
        }
    }

    private fun renderStatus() {
        val ip = AppState.ip
        if (ip.isBlank()) {
            b.tvConnDevice.text = "未连接设备"
            b.tvConnIp.text = "—"
            applyOnline(false)
            return
        }
        b.tvConnDevice.text = AppState.deviceName.ifBlank { "电脑大屏" }
        b.tvConnIp.text = "$ip:${AppState.port}"
        applyOnline(AppState.online)
    }

    private fun applyOnline(online: Boolean) {
        if (online) {
            b.connDot.setBackgroundResource(R.drawable.bg_circle_green)
            b.tvConnStatus.text = "连接正常"
            b.tvConnStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.accent))
        } else {
            b.connDot.setBackgroundResource(R.drawable.bg_circle_gray)
            b.tvConnStatus.text = "未连接"
            b.tvConnStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.sub))
        }
    }

    private fun verifyNow() {
        val ip = AppState.ip
        // A blank IP means no device is configured, so there is nothing to ping.
        if (ip.isBlank() || verifying) return
        verifying = true
        // A non-numeric port string falls back to 8898.
        val port = AppState.port.toIntOrNull() ?: 8898
        FileClient.ping(ip, port, AppState.token) { ok, _ ->
            activity?.runOnUiThread {
                verifying = false
                AppState.online = ok
                AppState.onlineAt = System.currentTimeMillis()
                if (_b != null) renderStatus()
            }
        }
    }

    private fun buildRateChips() {
        rateChips.clear()
        b.rateContainer.removeAllViews()
        rateNames.forEachIndexed { i, name ->
            val chip = UiKit.makeChip(requireContext(), name, i == AppState.rate)
            chip.setOnClickListener {
                AppState.rate = i
                selectRate(i)
            }
            b.rateContainer.addView(chip)
            rateChips.add(chip)
        }
    }

    /**
     * An index outside 0..2 leaves every chip unselected.
     */
    private fun selectRate(idx: Int) {
        rateChips.forEachIndexed { i, v ->
            v.setChipSelected(i == idx)
        }
    }

    private fun save() {
        AppState.speak = b.swSpeak.isChecked
        // Unparsable input becomes 1 and the result is kept within 1..10, so blank or 0 gives 1
        // and 25 gives 10.
        AppState.repeat = (b.etRepeat.text.toString().toIntOrNull() ?: 1).coerceIn(1, 10)
        // Duration defaults to 12 and is kept within 3..600, so 1 becomes 3 and 900 becomes 600.
        AppState.duration = (b.etDuration.text.toString().toIntOrNull() ?: 12).coerceIn(3, 600)
        // Writes the clamped values back, so the fields show what was actually stored.
        b.etRepeat.setText(AppState.repeat.toString())
        b.etDuration.setText(AppState.duration.toString())
        Toast.makeText(requireContext(), "已保存", Toast.LENGTH_SHORT).show()
    }
}
