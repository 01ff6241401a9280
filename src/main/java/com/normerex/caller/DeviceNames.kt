/*
 * Builds this phone's display name. It tries the global device_name setting, then the secure
 * bluetooth_name, then Build.MODEL, then a fixed fallback, skipping any lookup that fails or is
 * blank.
 */
package com.normerex.caller

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceNames {
    fun current(ctx: Context): String {
        val raw = runCatching { Settings.Global.getString(ctx.contentResolver, "device_name") }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: runCatching { Settings.Secure.getString(ctx.contentResolver, "bluetooth_name") }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: Build.MODEL
            ?: "安卓设备"
        // The name is trimmed, newlines become spaces and it is cut to 40 characters before the
        // suffix is added.
        return "${raw.trim().replace("\n", " ").take(40)} 移动端"
    }
}
