/*
 * Runs the home screen, where the user picks a target screen and sends text or voice calls to it.
 * Every way of picking a device (search result, saved chip or manual entry) ends in select, which
 * writes ip, port and name into AppState. send and stopAndSend read those values later, so the
 * target is shared through AppState and not held here. Text calls go over the LAN with CallClient,
 * with CloudApi as the route when no target is set or the LAN send fails and a cloud login exists.
 * Successful calls go into AppState.history, which the list adapter wraps directly. Network
 * results are handed to the main thread and touch views only while the binding exists.
 */
package com.normerex.caller

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.normerex.caller.audio.WavRecorder
import com.normerex.caller.databinding.FragmentHomeBinding
import com.normerex.caller.model.Device
import com.normerex.caller.net.CallClient
import com.normerex.caller.net.CloudApi
import com.normerex.caller.net.Discovery

class HomeFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Late callbacks test this field for null
     * instead of using b, which would throw once the view is gone.
     */
    private var _b: FragmentHomeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val b get() = _b!!

    /**
     * Main-thread handler that network callbacks post their results to, since those results update
     * views.
     */
    private val ui = Handler(Looper.getMainLooper())

    /**
     * The index is the template id: 0 is the number-and-counter call and 1 is free text.
     * AppState.template, selectTemplate and currentCall all rely on this order.
     */
    private val templateNames = arrayOf("叫号模板", "自定义")
    /**
     * Kept in the same order as templateNames so that selectTemplate can mark a chip by its index.
     */
    private val templateChips = ArrayList<TextView>()
    /**
     * Wraps the AppState.history list itself, so notifyDataSetChanged after addHistory is enough
     * to show a new entry.
     */
    private lateinit var historyAdapter: ArrayAdapter<String>

    /**
     * Non-null only from a press that started recording until its release or cancel. onDestroyView
     * cancels any recording still running.
     */
    private var recorder: WavRecorder? = null
    /**
     * Registered as a field initializer, which is early enough for the result API. A grant does
     * not start recording; the user has to press the button again.
     */
    private val askMic = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) notice("无法录音", "请允许使用麦克风后再按住录音")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _b = FragmentHomeBinding.inflate(inflater, container, false)
        return b.root
    }

    /**
     * Wires every control, then restores the saved connection mode and template from AppState so
     * the screen matches the state it left.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 连接模式：0 自动搜索，1 手动添加
        b.rowAuto.setOnClickListener { setMode(0) }
        b.rowManual.setOnClickListener { setMode(1) }
        setMode(AppState.connMode)

        // 自动搜索
        b.btnSearchDevices.setOnClickListener { search() }
        // A reported position is looked up in AppState.devices, which search fills in the same
        // order as the adapter. An out-of-range position is ignored; any other position is
        // remembered as known and becomes the target.
        b.spinnerDevices.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val d = AppState.devices.getOrNull(position) ?: return
                AppState.addKnownDevice(d)
                select(d)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // 手动添加
        b.btnAddManual.setOnClickListener { b.manualInputPanel.visibility = View.VISIBLE }
        b.btnCancelManual.setOnClickListener { closeManualInput() }
        b.btnSaveManual.setOnClickListener { saveManual() }
        // Draws the saved device lists once at start; later changes redraw them through select and
        // the long-press handler.
        renderDevices()

        // 文字 / 语音
        b.tabText.setOnClickListener { showTab(0) }
        b.tabVoice.setOnClickListener { showTab(1) }
        showTab(0)

        // 模板 chips
        buildTemplateChips()
        // Must follow buildTemplateChips, because selectTemplate only marks chips that already
        // exist.
        selectTemplate(AppState.template)
        b.btnSend.setOnClickListener { send() }

        // 历史记录：点一条放回自定义内容
        historyAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, AppState.history)
        b.lvHistory.adapter = historyAdapter
        // Copies the entry into the custom field and switches to template 1, so that the next send
        // uses this text as it stands.
        b.lvHistory.setOnItemClickListener { _, _, position, _ ->
            b.etCustom.setText(AppState.history[position])
            selectTemplate(1)
        }
        renderHistory()

        // 按住录音，松开发送
        b.btnRecord.setOnTouchListener { _, e -> onRecordTouch(e); true }
    }

    override fun onDestroyView() {
        // Stops any recording before the view goes, so a held button does not leave a recorder
        // running.
        recorder?.cancel(); recorder = null
        super.onDestroyView()
        _b = null
    }

    // ---- 大屏选择 ----

    private fun setMode(mode: Int) {
        // Persists the mode in AppState. Only 0 and 1 show a panel; any other value hides both.
        AppState.connMode = mode
        b.radioAuto.isChecked = mode == 0
        b.radioManual.isChecked = mode == 1
        b.autoPanel.visibility = if (mode == 0) View.VISIBLE else View.GONE
        b.manualPanel.visibility = if (mode == 1) View.VISIBLE else View.GONE
    }

    private fun search() {
        b.tvDeviceHint.text = "正在搜索…"
        // Does nothing with the result if the fragment has no activity when the reply arrives.
        Discovery.discover { found ->
            activity?.runOnUiThread {
                // The reply may arrive after onDestroyView.
                if (_b == null) return@runOnUiThread
                // Replaced in the order of found so that spinner positions map straight to
                // devices.
                AppState.devices.clear()
                AppState.devices.addAll(found)
                b.spinnerDevices.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, found)
                    .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                // The spinner shows the current target when it answered; what it shows is the target.
                val current = found.indexOfFirst { isTarget(it) }
                if (current >= 0) b.spinnerDevices.setSelection(current)
                b.tvDeviceHint.text = if (found.isEmpty()) "未找到大屏，请确认电脑端已打开且在同一局域网"
                else "找到 ${found.size} 台大屏"
            }
        }
    }

    /**
     * The port is compared as text because AppState.port is a String. For example, tcpPort 8898
     * matches "8898" but not " 8898".
     */
    private fun isTarget(d: Device) = d.ip == AppState.ip && d.tcpPort.toString() == AppState.port

    private fun select(d: Device) {
        // Computed before AppState is overwritten. Re-picking the same device, for example when
        // the spinner reports it again after a search, redraws the chips but shows no toast.
        val changed = !isTarget(d) || d.name != AppState.deviceName
        AppState.ip = d.ip
        AppState.port = d.tcpPort.toString()
        AppState.deviceName = d.name
        renderDevices()
        if (changed) Toast.makeText(requireContext(), "已选择：${d.name}", Toast.LENGTH_SHORT).show()
    }

    private fun saveManual() {
        val ip = b.etManualIp.text.toString().trim()
        // An empty field falls back to 8898, and any text that is not a number becomes null. For
        // example, "" gives 8898, "abc" gives null, and "70000" parses but fails the range check
        // below.
        val port = b.etManualPort.text.toString().trim().ifEmpty { "8898" }.toIntOrNull()
        if (!isIpv4(ip)) {
            notice("IP 地址无效", "请输入电脑的 IPv4 地址，如 192.168.1.20")
            return
        }
        if (port == null || port !in 1..65535) {
            notice("端口无效", "端口需为 1-65535")
            return
        }
        val d = Device("电脑大屏", ip, port)
        // A false result means AppState refused the entry as one it already has. The input panel
        // stays open with its text so the user can change it.
        if (!AppState.addManualDevice(d)) {
            notice("已保存过", "$ip 已在列表中")
            return
        }
        closeManualInput()
        select(d)
    }

    private fun isIpv4(s: String): Boolean {
        val parts = s.split(".")
        return parts.size == 4 && parts.all { p -> p.isNotEmpty() && p.length <= 3 && p.all { it.isDigit() } && p.toInt() <= 255 }
    }

    private fun closeManualInput() {
        // Clears the fields so that the next open of the panel starts empty.
        b.etManualIp.setText("")
        b.etManualPort.setText("")
        b.manualInputPanel.visibility = View.GONE
    }

    /** The known and the manual lists; the current target is shown as a selected chip. */
    private fun renderDevices() {
        fillDeviceList(b.autoHistoryContainer, AppState.knownDevices) { AppState.removeKnownDevice(it) }
        b.tvAutoHistoryTitle.visibility = if (AppState.knownDevices.isEmpty()) View.GONE else View.VISIBLE
        fillDeviceList(b.manualDeviceContainer, AppState.manualDevices) { AppState.removeManualDevice(it) }
        b.manualSavedPanel.visibility = if (AppState.manualDevices.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Rebuilds the container from scratch on each call. The chip for the current target is drawn
     * selected. A tap makes that device the target, and a long press removes it through the
     * caller's remove function, then redraws both lists.
     */
    private fun fillDeviceList(container: LinearLayout, list: List<Device>, remove: (Device) -> Unit) {
        container.removeAllViews()
        list.forEach { d ->
            val row = UiKit.makeChip(requireContext(), d.toString(), isTarget(d))
            row.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = UiKit.dp(requireContext(), 6f) }
            row.setOnClickListener { select(d) }
            row.setOnLongClickListener {
                remove(d)
                renderDevices()
                Toast.makeText(requireContext(), "已删除：${d.name}", Toast.LENGTH_SHORT).show()
                true
            }
            container.addView(row)
        }
    }

    // ---- 文字呼叫 ----

    private fun showTab(tab: Int) {
        // Tab 0 is text and tab 1 is voice. The chosen tab gets the segment background and the
        // accent color, while the other loses its background.
        b.cardText.visibility = if (tab == 0) View.VISIBLE else View.GONE
        b.cardVoice.visibility = if (tab == 1) View.VISIBLE else View.GONE
        listOf(b.tabText, b.tabVoice).forEachIndexed { i, v ->
            if (i == tab) v.setBackgroundResource(R.drawable.bg_segment_selected) else v.background = null
            v.setTextColor(ContextCompat.getColor(requireContext(), if (i == tab) R.color.accent else R.color.sub))
        }
    }

    private fun buildTemplateChips() {
        // Both the list and the container are cleared first, so a rebuild never doubles the chips.
        templateChips.clear()
        b.chipContainer.removeAllViews()
        templateNames.forEachIndexed { i, name ->
            val chip = UiKit.makeChip(requireContext(), name, i == AppState.template)
            chip.setOnClickListener { selectTemplate(i) }
            b.chipContainer.addView(chip)
            templateChips.add(chip)
        }
    }

    private fun selectTemplate(idx: Int) {
        AppState.template = idx
        templateChips.forEachIndexed { i, v -> v.setChipSelected(i == idx) }
        (b.etNumber.parent as View).visibility = if (idx == 0) View.VISIBLE else View.GONE
        b.etCustom.visibility = if (idx == 1) View.VISIBLE else View.GONE
    }

    /** "请 12 号到 3 号窗口" from a number and a counter; empty unless both are given. */
    private fun numberCall(number: String, counter: String): String {
        val n = number.trim()
        val c = counter.trim()
        return if (n.isEmpty() || c.isEmpty()) "" else "请 $n 号到 $c 号窗口"
    }

    private fun currentCall(): String =
        if (AppState.template == 0) numberCall(b.etNumber.text.toString(), b.etCounter.text.toString())
        else b.etCustom.text.toString().trim()

    /**
     * Checks run in a fixed order: empty content first, then a missing target, so an empty call
     * never reaches the cloud. An unparsable port falls back to 8898. The result callback is
     * posted to the main thread before it touches the UI.
     */
    private fun send() {
        val text = currentCall()
        if (text.isBlank()) {
            notice("呼叫内容为空", if (AppState.template == 0) "请填写号码和窗口" else "请输入要呼叫的内容")
            return
        }
        val ip = AppState.ip
        if (ip.isBlank()) {
            if (AppState.cloudLoggedIn) sendByCloud(text) else notice("未选择大屏", "请先搜索或添加电脑大屏")
            return
        }
        val port = AppState.port.toIntOrNull() ?: 8898
        CallClient.sendCall(ip, port, AppState.token, text, AppState.speak, AppState.repeat, AppState.duration, AppState.rate) { r ->
            ui.post {
                when {
                    r.ok -> sent(text, r.message)
                    // The LAN send failed: the cloud relay is the fallback when logged in.
                    AppState.cloudLoggedIn -> sendByCloud(text)
                    else -> notice("发送失败", r.message)
                }
            }
        }
    }

    private fun sendByCloud(text: String) {
        // Passes repeat, duration and rate but not the speak flag or the LAN token.
        CloudApi.broadcast(text, AppState.repeat, AppState.duration, AppState.rate) { r ->
            ui.post { if (r.ok) sent(text, r.message) else notice("云端发送失败", r.message) }
        }
    }

    private fun sent(text: String, message: String) {
        // History is recorded even if the view is gone; only the list redraw and the toast need
        // the view or a context.
        AppState.addHistory(text)
        if (_b != null) renderHistory()
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    private fun renderHistory() {
        // Toggles between the empty hint and the list so that only one of them shows.
        historyAdapter.notifyDataSetChanged()
        val empty = AppState.history.isEmpty()
        b.tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        b.lvHistory.visibility = if (empty) View.GONE else View.VISIBLE
    }

    // ---- 语音呼叫 ----

    @SuppressLint("ClickableViewAccessibility")
    private fun onRecordTouch(e: MotionEvent) {
        // Other actions, such as moves, are ignored. A cancel discards the recording without
        // sending it.
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> startRecording()
            MotionEvent.ACTION_UP -> stopAndSend()
            MotionEvent.ACTION_CANCEL -> {
                recorder?.cancel(); recorder = null
                showRecording(false)
            }
        }
    }

    private fun startRecording() {
        // Without the permission this asks for it and returns without a recorder, so the following
        // release finds recorder null and does nothing.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            askMic.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        UiKit.vibrate(requireContext())
        // The recording is written under the app's cache directory.
        recorder = WavRecorder().apply { start(requireContext().cacheDir) }
        showRecording(true)
    }

    private fun showRecording(on: Boolean) {
        b.tvRecord.text = if (on) "正在录音，松开发送" else "按住录音"
        b.btnRecord.setBackgroundResource(if (on) R.drawable.bg_record_circle_pressed else R.drawable.bg_record_circle)
    }

    private fun stopAndSend() {
        // The field is cleared before stop, so a second release, or onDestroyView, cannot act on
        // the same recorder.
        val rec = recorder ?: return
        recorder = null
        showRecording(false)
        val wav = rec.stop()
        val ip = AppState.ip
        // The target is checked only after recording, so a recording made with no target is
        // dropped with a notice. Voice calls have no cloud route.
        when {
            wav == null -> notice("没有录到声音", "请按住按钮说话，说完再松开")
            ip.isBlank() -> notice("未选择大屏", "请先搜索或添加电脑大屏")
            else -> {
                // Uses the voice tab's own fields. If either field is blank the text is "", and
                // the voice is still sent.
                val text = numberCall(b.etVoiceNumber.text.toString(), b.etVoiceCounter.text.toString())
                val port = AppState.port.toIntOrNull() ?: 8898
                CallClient.sendVoice(ip, port, AppState.token, text, AppState.duration, wav) { r ->
                    ui.post {
                        if (r.ok) context?.let { Toast.makeText(it, "语音已发送", Toast.LENGTH_SHORT).show() }
                        else notice("语音发送失败", r.message)
                    }
                }
            }
        }
    }

    private fun notice(title: String, message: String) {
        // Shows nothing when the fragment is no longer attached, because late network results can
        // arrive after detach.
        val ctx = context ?: return
        NoticeDialog(ctx, title, message).show()
    }
}
