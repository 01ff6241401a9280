/*
 * Shows a simple notice with a title, an optional message and one button that only dismisses it.
 * The message row is hidden when the text is blank. The window gets a transparent background so
 * the layout's own card shows, and its width is capped by calcWidth.
 */
package com.normerex.caller

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.normerex.caller.databinding.DialogNoticeBinding
import kotlin.math.min

/**
 * App 内自定义提示框。
 */
class NoticeDialog(
    context: Context,
    private val title: String,
    private val message: String,
    private val button: String = "我知道了"
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = DialogNoticeBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.dialogTitle.text = title
        // isBlank treats whitespace-only text like empty, so "  " also hides the message row.
        if (message.isBlank()) {
            b.dialogMessage.visibility = View.GONE
        } else {
            b.dialogMessage.visibility = View.VISIBLE
            b.dialogMessage.text = message
        }
        b.btnDialogOkText.text = button
        // No result is reported back, and closing with the button and tapping outside behave the
        // same.
        b.btnDialogOk.setOnClickListener { dismiss() }

        // 透明背景 + 自适应宽度
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 卡片最大 340dp，屏宽 86% 取较小值
            setLayout(calcWidth(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        setCanceledOnTouchOutside(true)
    }

    private fun calcWidth(): Int {
        val dm = context.resources.displayMetrics
        val max = UiKit.dp(context, 340f)
        // Takes the smaller of 86% of the screen width and 340dp, then truncates. On a 720px
        // screen, 86% is 619.2, which gives 619 unless the 340dp value is smaller.
        return min(dm.widthPixels * 0.86f, max.toFloat()).toInt()
    }
}
