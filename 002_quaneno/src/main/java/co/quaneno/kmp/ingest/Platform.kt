/*
 * Android-backed helpers for gzip compression, OS and version reporting, the default locale
 * string, and logging through android.util.Log.
 */
package co.quaneno.kmp.ingest

import android.os.Build
import android.util.Log
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.zip.GZIPOutputStream

internal fun gzip(input: ByteArray): ByteArray {
    // Starts the buffer at a quarter of the input plus 64 bytes; it grows if the output is larger.
    val out = ByteArrayOutputStream(input.size / 4 + 64)
    // Closing through use writes the gzip trailer before the bytes are read out.
    GZIPOutputStream(out).use { gz -> gz.write(input) }
    return out.toByteArray()
}

internal fun platformInfo(): PlatformInfo = PlatformInfo(
    os = "Android",
    androidVersion = Build.VERSION.RELEASE,
    iosVersion = null,
)

internal fun defaultLocaleId(): String = Locale.getDefault().toString()

internal fun platformLog(level: IngestLogLevel, tag: String, message: String, throwable: Throwable? = null) {
    when (level) {
        IngestLogLevel.DEBUG -> Log.d(tag, message, throwable)
        IngestLogLevel.INFO -> Log.i(tag, message, throwable)
        IngestLogLevel.WARNING -> Log.w(tag, message, throwable)
        // CRITICAL has no higher Android level, so it shares Log.e with ERROR.
        IngestLogLevel.ERROR, IngestLogLevel.CRITICAL -> Log.e(tag, message, throwable)
    }
}
