/*
 * Records microphone audio into a temporary raw PCM file on a background thread, then wraps those
 * bytes in a 44-byte WAV header. start creates the AudioRecord and launches a thread that reads
 * chunks into the file until the volatile recording flag is cleared or 30 seconds of bytes are
 * written. stop and cancel clear the flag, wait for the thread, then stop and release the
 * recorder. After that, stop reads and deletes the file and returns WAV bytes, while cancel only
 * deletes it.
 */
package com.normerex.caller.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * 手机自带麦克风录音：输出 16bit 单声道 44.1kHz 的 WAV 字节。
 */
class WavRecorder {

    companion object {
        private const val SAMPLE_RATE = 44100
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val MAX_SECONDS = 30      // 最多 30 秒
    }

    private var recorder: AudioRecord? = null
    private var thread: Thread? = null
    @Volatile private var recording = false
    private var pcmFile: File? = null

    fun start(tmpDir: File) {
        val minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        // One second of 16-bit mono audio is 44100 × 2 = 88200 bytes, so bufSize is whichever is
        // larger: that or twice the platform minimum.
        val bufSize = max(minBuf * 2, SAMPLE_RATE * 2)   // 至少 1 秒缓冲
        pcmFile = File(tmpDir, "call_record_${System.currentTimeMillis()}.pcm")

        recorder = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufSize
        )
        recording = true
        thread = Thread {
            // Each read takes a quarter of the buffer, for example 22050 bytes (0.25 s) when
            // bufSize is 88200.
            val buf = ByteArray(bufSize / 4)
            recorder?.startRecording()
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(pcmFile!!)
                var total = 0L
                // 30 × 44100 × 2 = 2,646,000 bytes; the L suffix makes the limit a Long to match
                // total.
                val maxBytes = MAX_SECONDS * SAMPLE_RATE * 2L
                // The limit is checked before each read, so the file can pass maxBytes by up to
                // one chunk.
                while (recording && total < maxBytes) {
                    val n = recorder?.read(buf, 0, buf.size) ?: -1
                    if (n > 0) {
                        out.write(buf, 0, n)
                        total += n
                    } else if (n == AudioRecord.ERROR_INVALID_OPERATION ||
                        n == AudioRecord.ERROR_BAD_VALUE) break
                }
                out.flush(); out.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try { out?.close() } catch (_: Exception) {}
            }
        }
        thread?.start()
    }

    /**
     * 停止录音并返回 WAV 字节数组；录音失败或为空返回 null。
     */
    fun stop(): ByteArray? {
        // This returns null after cancel or a previous stop, because both clear the flag.
        if (!recording) return null
        recording = false
        // The join lets the thread finish writing and closing the file before it is read below.
        try { thread?.join(2000) } catch (_: Exception) {}
        try {
            recorder?.stop()
        } catch (_: Exception) {}
        recorder?.release(); recorder = null

        val file = pcmFile ?: return null
        return try {
            val pcm = file.readBytes()
            file.delete()
            // An empty capture gives null instead of a header-only WAV.
            if (pcm.isEmpty()) null else buildWav(pcm)
        } catch (_: Exception) { null }
    }

    /** 取消录音 */
    fun cancel() {
        recording = false
        try { thread?.join(1000) } catch (_: Exception) {}
        try { recorder?.stop() } catch (_: Exception) {}
        recorder?.release(); recorder = null
        pcmFile?.delete(); pcmFile = null
    }

    // ---- 封装 WAV 头 ----

    private fun buildWav(pcm: ByteArray): ByteArray {
        val byteRate = SAMPLE_RATE * 2
        val out = ByteArrayOutputStream(44 + pcm.size)
        fun writeShort(v: Int) { out.write(v and 0xFF); out.write((v shr 8) and 0xFF) }
        fun writeInt(v: Int) { out.write(v and 0xFF); out.write((v shr 8) and 0xFF)
            out.write((v shr 16) and 0xFF); out.write((v shr 24) and 0xFF) }

        out.write("RIFF".toByteArray())
        // The RIFF size counts everything after this field: 4 ("WAVE") + 24 (fmt chunk) + 8 (data
        // header) + data bytes = 36 + pcm.size.
        writeInt(36 + pcm.size)
        out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray())
        writeInt(16)               // chunk size
        writeShort(1)              // PCM
        writeShort(1)              // 单声道
        writeInt(SAMPLE_RATE)
        writeInt(byteRate)
        writeShort(2)              // blockAlign
        writeShort(16)             // bits per sample
        out.write("data".toByteArray())
        writeInt(pcm.size)
        out.write(pcm)
        return out.toByteArray()
    }
}
