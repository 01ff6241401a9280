/*
 * Runs a username/password login or register form against CloudApi. Both buttons go through
 * submit, which checks the input locally, locks the form with setBusy and passes one shared
 * callback to CloudApi.login or CloudApi.register. That callback unlocks the form and restores
 * both button labels. On success it writes the token and user into AppState, closes the dialog and
 * calls onSuccess; on failure it shows the returned message. The busy flag stops a second request
 * while one is pending, and the Activity found by unwrapping the context is used to run the
 * callback on the UI thread.
 */
package com.normerex.caller

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.normerex.caller.databinding.DialogLoginBinding
import com.normerex.caller.net.CloudApi
import java.util.regex.Pattern
import kotlin.math.min

/**
 * 账号登录 / 注册对话框
 *
 * - 输入用户名 + 密码
 * - 点「登录」→ CloudApi.login
 * - 点「注册」→ CloudApi.register
 * - 成功：把 token / user 写入 AppState，并 onSuccess 回调
 * - 失败：展示错误文本
 */
class LoginDialog(
    context: Context,
    private val onSuccess: (user: String) -> Unit
) : Dialog(context) {

    /**
     * Found once, at construction. It is null when the context chain holds no Activity, and then
     * the callback runs on whatever thread CloudApi calls it from.
     */
    private val activity: Activity? = findActivity(context)

    /**
     * Changed only through setBusy. While it is true, submit returns at once, so a double tap
     * cannot send two requests.
     */
    private var busy = false
    /**
     * Usernames must be 3 to 20 letters, digits, underscores, hyphens or dots. "ab" fails on
     * length and "a b" fails on the space.
     */
    private val userPattern = Pattern.compile("^[A-Za-z0-9_\\-.]{3,20}$")

    /**
     * Peels ContextWrapper layers until an Activity turns up. It returns null when the chain ends
     * at a context that is not a wrapper.
     */
    private fun findActivity(ctx: Context?): Activity? {
        var c = ctx
        while (c != null) {
            if (c is Activity) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = DialogLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.btnLoginOk.setOnClickListener { submit(b, isRegister = false) }
        b.btnLoginRegister.setOnClickListener { submit(b, isRegister = true) }

        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(calcWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCanceledOnTouchOutside(true)
    }

    private fun calcWidth(): Int {
        val dm = context.resources.displayMetrics
        // Takes the smaller of 88% of the screen width and 360dp, then truncates. On a 1080px-wide
        // screen, 88% is 950.4, which gives 950 unless the 360dp value is smaller.
        return min(dm.widthPixels * 0.88f, UiKit.dp(context, 360f).toFloat()).toInt()
    }

    private fun submit(b: DialogLoginBinding, isRegister: Boolean) {
        if (busy) return
        // Only the username is trimmed, so spaces in the password count toward its length.
        val u = b.etLoginUser.text.toString().trim()
        val p = b.etLoginPwd.text.toString()

        // 客户端简单校验
        if (!userPattern.matcher(u).matches()) {
            showError(b, "账号需为 3-20 位字母、数字或 _-.")
            return
        }
        // Accepts lengths 6 through 32 inclusive, so 5 or 33 characters are rejected.
        if (p.length < 6 || p.length > 32) {
            showError(b, "密码长度需为 6-32 位")
            return
        }
        // An empty message hides any earlier error line.
        showError(b, "")
        setBusy(b, true)
        // Only the pressed button's label changes here; the callback resets both labels.
        if (isRegister) b.tvBtnRegister.text = "注册中…" else b.tvBtnLogin.text = "登录中…"

        val cb = { r: CloudApi.AuthResult ->
            val run = {
                setBusy(b, false)
                b.tvBtnLogin.text = "登录"
                b.tvBtnRegister.text = "注册"
                if (r.ok) {
                    // cloudOnline is reset to false on each successful login. dismiss runs before
                    // onSuccess, so the caller sees a closed dialog.
                    AppState.cloudToken = r.token
                    AppState.cloudUser  = r.user
                    AppState.cloudOnline = false
                    dismiss()
                    onSuccess(r.user)
                } else {
                    // If the message is blank, showError hides the error line, and the form simply
                    // unlocks.
                    showError(b, r.message)
                }
            }
            // 回调可能不在主线程，有 Activity 时切回 UI 线程
            if (activity != null) activity.runOnUiThread { run() } else run()
        }
        if (isRegister) CloudApi.register(u, p, cb) else CloudApi.login(u, p, cb)
    }

    /**
     * Locks or unlocks both buttons and both input fields together, and dims the buttons to 0.6
     * alpha while locked.
     */
    private fun setBusy(b: DialogLoginBinding, v: Boolean) {
        busy = v
        b.btnLoginOk.isEnabled  = !v
        b.btnLoginRegister.isEnabled = !v
        b.btnLoginOk.isClickable       = !v
        b.btnLoginRegister.isClickable = !v
        b.btnLoginOk.alpha       = if (v) 0.6f else 1f
        b.btnLoginRegister.alpha = if (v) 0.6f else 1f
        b.etLoginUser.isEnabled = !v
        b.etLoginPwd.isEnabled  = !v
    }

    private fun showError(b: DialogLoginBinding, msg: String) {
        if (msg.isBlank()) {
            b.tvLoginError.visibility = View.GONE
        } else {
            b.tvLoginError.visibility = View.VISIBLE
            b.tvLoginError.text = msg
        }
    }
}
