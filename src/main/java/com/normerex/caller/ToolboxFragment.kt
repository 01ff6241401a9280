/*
 * Runs the file-sharing screen, which works with the selected screen's computer through
 * FileClient. It lists the computer's shared files, uploads a file the user picks and downloads a
 * tapped file into an app folder. The target's ip, port and token come from AppState, and each
 * action checks hasTarget first. A repeating Runnable redraws the link status while the fragment
 * is resumed. Every network callback is posted to the main looper and is dropped or null-guarded
 * once the binding is gone.
 */
package com.normerex.caller

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.normerex.caller.databinding.FragmentToolboxBinding
import com.normerex.caller.net.FileClient
import java.io.File
import java.io.FileOutputStream
import java.net.Inet4Address
import java.net.NetworkInterface

class ToolboxFragment : Fragment() {

    private var _b: FragmentToolboxBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val b get() = _b!!

    private val ui = Handler(Looper.getMainLooper())
    /** Keeps the link status current every 2 s while the view exists. */
    private val uiTick = object : Runnable {
        override fun run() {
            _b ?: return
            renderStatus()
            ui.postDelayed(this, 2000L)
        }
    }

    /**
     * uri is null when the user leaves the picker without choosing.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) upload(uri)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _b = FragmentToolboxBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.btnPickFile.setOnClickListener { if (hasTarget()) pickFile.launch("*/*") }
        b.btnReload.setOnClickListener { if (hasTarget()) reload() }
        b.btnOpenFolder.setOnClickListener { openFolder() }
        // 打开页面时已选大屏则直接刷新列表
        if (AppState.ip.isNotBlank()) reload() else b.tvRemoteEmpty.text = "选择大屏后可查看电脑共享文件"
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so the tick runs only while the fragment is resumed.
        ui.post(uiTick)
    }

    override fun onPause() {
        super.onPause()
        ui.removeCallbacks(uiTick)
    }

    override fun onDestroyView() {
        // Removed again here in case the view is destroyed without a pause taking the tick off
        // first.
        ui.removeCallbacks(uiTick)
        super.onDestroyView()
        _b = null
    }

    private fun renderStatus() {
        b.tvMyDeviceName.text = AppState.clientName
        b.tvMyDeviceIp.text = lanIpv4() ?: "—"
        // Counts as online only when a target is set and AppState.online is true. With no target
        // the status text reads as not selected, whatever the online flag says.
        val online = AppState.ip.isNotBlank() && AppState.online
        b.myDot.setBackgroundResource(if (online) R.drawable.bg_circle_green else R.drawable.bg_circle_gray)
        b.tvMyStatus.text = when {
            AppState.ip.isBlank() -> "未选择大屏"
            online -> "已连接 ${AppState.deviceName.ifBlank { "电脑大屏" }}"
            else -> "未连接"
        }
        b.tvMyStatus.setTextColor(ContextCompat.getColor(requireContext(), if (online) R.color.accent else R.color.sub))
    }

    /** This phone's first IPv4 address on a network other than loopback, or null. */
    private fun lanIpv4(): String? = runCatching {
        // runCatching turns any failure while walking the interfaces into a null result.
        NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress
    }.getOrNull()

    /**
     * Shows the notice itself as a side effect, so callers only branch on the result.
     */
    private fun hasTarget(): Boolean {
        if (AppState.ip.isNotBlank()) return true
        NoticeDialog(requireContext(), "未选择大屏", "请先在首页搜索或添加电脑大屏").show()
        return false
    }

    /**
     * Falls back to 8898 when the stored port does not parse.
     */
    private fun port() = AppState.port.toIntOrNull() ?: 8898

    private fun upload(uri: Uri) {
        val resolver = requireContext().contentResolver
        // Starts with the URI's last path segment and -1, which marks an unknown size, until the
        // query below can supply better values.
        var name = uri.lastPathSegment ?: "file"
        var size = -1L
        // Content URIs carry the display name and size; a file URI's file tells its size.
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                c.getString(0)?.let { name = it }
                if (!c.isNull(1)) size = c.getLong(1)
            }
        }
        // Used only when the query gave no size and the URI points straight at a file.
        if (size < 0 && uri.scheme == "file") size = File(uri.path!!).length()
        // A failure to open the stream is treated the same as a null stream.
        val input = runCatching { resolver.openInputStream(uri) }.getOrNull()
        if (input == null) {
            b.tvUpStatus.text = "无法读取文件：$name"
            return
        }
        b.pbUpload.progress = 0
        b.tvUpStatus.text = "正在发送：$name"
        FileClient.upload(AppState.ip, port(), AppState.token, name, size, input,
            onProgress = { p -> ui.post { _b?.pbUpload?.progress = p } },
            onDone = { r ->
                ui.post {
                    if (_b == null) return@post
                    b.tvUpStatus.text = if (r.ok) "${r.message}：$name" else r.message
                    // After a successful upload the list is fetched again so that the new file
                    // appears.
                    if (r.ok) reload()
                }
            })
    }

    private fun reload() {
        b.tvRemoteEmpty.text = "正在获取电脑文件…"
        b.tvRemoteEmpty.visibility = View.VISIBLE
        // files is null on failure, with err describing it, and an empty list when the folder has
        // nothing. For example, null shows the error text, [] shows the empty-folder text, and any
        // other list hides the hint.
        FileClient.list(AppState.ip, port(), AppState.token) { files, err ->
            ui.post {
                if (_b == null) return@post
                b.remoteList.removeAllViews()
                files?.forEach { f -> b.remoteList.addView(fileRow(f)) }
                b.tvRemoteEmpty.visibility = if (files.isNullOrEmpty()) View.VISIBLE else View.GONE
                b.tvRemoteEmpty.text = if (files == null) "获取失败：$err" else "电脑共享文件夹是空的"
            }
        }
    }

    private fun fileRow(f: FileClient.RemoteFile): View {
        val ctx = requireContext()
        val pad = UiKit.dp(ctx, 10f)
        // The name column has weight 1 and takes the remaining width, so the size always sits at
        // the right edge.
        return LinearLayout(ctx).apply {
            setPadding(0, pad, 0, pad)
            addView(TextView(ctx).apply {
                text = f.name
                setTextColor(ContextCompat.getColor(ctx, R.color.ink))
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(ctx).apply {
                text = sizeText(f.size)
                setTextColor(ContextCompat.getColor(ctx, R.color.sub))
            })
            setOnClickListener { if (hasTarget()) download(f.name) }
        }
    }

    /**
     * For example, 1023 gives "1023 B", 1536 gives "1.5 KB", and 3145728 gives "3.0 MB".
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    private fun sizeText(n: Long): String = when {
        n < 1024 -> "$n B"
        n < 1024 * 1024 -> String.format("%.1f KB", n / 1024.0)
        else -> String.format("%.1f MB", n / 1024.0 / 1024.0)
    }

    private fun downloadDir(): File {
        val ctx = requireContext()
        // Uses the app's external downloads folder, or a "Download" folder in internal storage
        // when that is unavailable. mkdirs has no effect when the folder already exists.
        return (ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(ctx.filesDir, "Download"))
            .apply { mkdirs() }
    }

    private fun download(name: String) {
        // The remote name is used as the local file name, and FileOutputStream replaces any file
        // already at that path.
        val target = File(downloadDir(), name)
        b.pbDownload.progress = 0
        b.tvDownStatus.text = "正在下载：$name"
        FileClient.download(AppState.ip, port(), AppState.token, name,
            sink = { FileOutputStream(target) },
            onProgress = { p -> ui.post { _b?.pbDownload?.progress = p } },
            onDone = { r -> ui.post { _b?.tvDownStatus?.text = if (r.ok) "${r.message}（${target.parent}）" else r.message } })
    }

    private fun openFolder() {
        val dir = downloadDir()
        // "resource/folder" is the type given for opening the folder in a file manager.
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(dir), "resource/folder")
        // Not every phone has an app that opens a folder; the notice then tells where it is.
        runCatching { startActivity(Intent.createChooser(view, "打开下载目录")) }
            .onFailure { NoticeDialog(requireContext(), "下载目录", dir.path).show() }
    }
}
