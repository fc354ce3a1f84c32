/*
 * Implements FileHandler with plain java.io checks and writes recordings as Gson JSON through a
 * gzip stream. dumpFile either copies a mock perception asset or serializes the contents, then
 * logs the path, the sample count and the resulting size.
 */
package co.quaneno.android.core.common.utils.files

import android.content.Context
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.recorder.RecordingData
import co.quaneno.android.core.internal.utils.TestingUtils
import co.quaneno.android.core.motionLab.OSTMockIMU
import co.quaneno.android.core.motionLab.value
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream

class FileHandlerImpl(
    private val context: Context,
    private val logger: OSTLogHandler,
) : FileHandler {

    override fun isNullOrBlank(path: String?): Boolean = path.isNullOrBlank()

    override fun fileExists(file: File): Boolean = file.exists()

    override fun loadFile(dataPath: String): File = File(dataPath)

    /**
     * 20 * 1024 * 1024 is 20,971,520 bytes, so a file of exactly that length is not too big.
     */
    override fun isFileTooBig(file: File): Boolean = file.length() > TWENTY_MEGABYTES

    /**
     * A missing file has length 0, so it counts as too small; the bound is 10,000 bytes.
     */
    override fun isFileTooSmall(file: File): Boolean = file.length() < TEN_KILOBYTES

    override fun dumpFile(
        rootPath: String,
        uuid: String,
        child: String,
        contents: RecordingData.Companion.PerceptionContents,
        samples: Long,
        imu: OSTMockIMU?,
    ): String {
        val directory = File(rootPath, child).apply { mkdirs() }
        val file = File(directory, "$uuid.jsonl.gz")
        if (imu != null && imu != OSTMockIMU.NONE) {
            // overwrite replaces a file left by an earlier dump under the same uuid; an exception
            // here is not caught.
            TestingUtils.mockPerceptionFile(context, imu.value()).copyTo(file, overwrite = true)
        } else {
            // A write failure is only logged; the path is still returned.
            try {
                // use closes the writer, which finishes the gzip stream; a stream that is never
                // closed leaves the file incomplete.
                OutputStreamWriter(GZIPOutputStream(FileOutputStream(file))).use { Gson().toJson(contents, it) }
            } catch (exception: Exception) {
                logger.e(TAG, "Error while trying to dump file $file", exception)
            }
        }
        // The size is read after writing, so it is the compressed length, or 0 when no file was
        // created.
        logger.d(RecordingData.TAG, "dump - path=${file.path} - samples=$samples - size=${file.length()}")
        return file.path
    }

    companion object {
        private const val TAG = "FileHandler"
        private const val TEN_KILOBYTES = 10 * 1000
        private const val TWENTY_MEGABYTES = 20 * 1024 * 1024
    }
}
