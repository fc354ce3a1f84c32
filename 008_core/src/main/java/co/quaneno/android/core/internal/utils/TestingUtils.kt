package co.quaneno.android.core.internal.utils

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.util.zip.GZIPOutputStream

class TestingUtils {
    @Suppress("BlockingMethodInNonBlockingContext")
    companion object {
        // uuid selects which asset file is used as mock IMU data
        fun mockPerceptionFile(context: Context, uuid: String = "460fa75e-aad0-4abd-b5db-ed613aacbcfd"): File {
            // The asset "<uuid>.json" is gzip-compressed into a new temp file. If the asset is
            // missing, AssetManager.open throws an IOException.
            val tempFile: File = File.createTempFile(uuid, ".json.gz")
            // Read mock data from assets using the provided UUID
            context.assets.open("$uuid.json").use { inputStream ->
                GZIPOutputStream(FileOutputStream(tempFile)).use { gzipOut ->
                    inputStream.copyTo(gzipOut)
                }
            }
            return tempFile
        }
    }
}
