/*
 * Small view helpers: dp-to-pixel conversion, a chip TextView built in code, a clamped one-shot
 * vibration, and a TextView extension that switches a chip between its selected and unselected
 * looks. Both makeChip overloads go through setChipSelected, so chip appearance is decided in one
 * place.
 */
package com.normerex.caller

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

object UiKit {

    /**
     * Converts dp to pixels and truncates, e.g. 14 dp at density 2.625 gives 36.75, returned as
     * 36.
     */
    fun dp(context: Context, v: Float): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, v, context.resources.displayMetrics
        ).toInt()

    /** 构建未选中的 chip；点击事件由调用方设置 */
    fun makeChip(context: Context, text: String): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = 13f
            setPadding(dp(context, 14f), dp(context, 7f), dp(context, 14f), dp(context, 7f))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = dp(context, 7f)
            }
            setChipSelected(false)
            isClickable = true
            isFocusable = true
        }
    }

    /**
     * Builds the unselected chip first, then applies the requested state.
     */
    fun makeChip(context: Context, text: String, selected: Boolean): TextView =
        makeChip(context, text).apply { setChipSelected(selected) }

    /**
     * Lets Java callers omit durationMs and get 80 ms.
     */
    @JvmOverloads
    fun vibrate(context: Context, durationMs: Long = 80L) {
        // Any exception, such as the service failing the Vibrator cast, is caught and discarded,
        // so vibrating does not throw to the caller.
        runCatching {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Kept within 10..200 ms, so 500 becomes 200 and 0 becomes 10.
            val duration = durationMs.coerceIn(10L, 200L)
            // VibrationEffect exists only from API 26; older versions use the deprecated
            // millisecond overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(duration)
            }
        }
    }
}

/**
 * Selected chips get white text on the selected background; unselected ones get gray text on the
 * unselected background.
 */
fun TextView.setChipSelected(selected: Boolean) {
    if (selected) {
        setBackgroundResource(R.drawable.bg_chip_selected)
        setTextColor(Color.WHITE)
    } else {
        setBackgroundResource(R.drawable.bg_chip_unselected)
        setTextColor(Color.parseColor("#6E6E80"))
    }
}
