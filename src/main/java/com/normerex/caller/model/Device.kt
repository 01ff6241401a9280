package com.normerex.caller.model

/** 一台局域网设备 */
data class Device(
    val name: String,      // 设备显示名
    val ip: String,        // IP 地址
    val tcpPort: Int       // 该设备的 TCP 端口
) {
    /**
     * This label is what lists show for a device.
     */
    override fun toString(): String = "$name  ($ip)"
}
