package co.quaneno.android.core.common.utils.files

import android.content.Context
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.recorder.RecordingData
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream

class FileHandlerImpl(
    val context: Context,
    val logHandler: OSTLogHandler
) : FileHandler {

    override fun isNullOrBlank(path: String?): Boolean = path.isNullOrBlank()

    override fun fileExists(file: File): Boolean = file.exists()

    override fun loadFile(dataPath: String): File = File(dataPath)

    override fun isFileTooBig(file: File): Boolean = file.length() > TWENTY_MEGABYTES

    override fun isFileTooSmall(file: File): Boolean = file.length() < TEN_KILOBYTES

    /** A write failure is only logged; the path is still returned. */
    override fun dumpFile(rootPath: String, uuid: String, child: String, contents: RecordingData.PerceptionContents): String {
        val directory = File(rootPath, child)
        directory.mkdirs()
        val file = File(directory, "$uuid.jsonl.gz")
        try {
            OutputStreamWriter(GZIPOutputStream(FileOutputStream(file))).use { writer -> Gson().toJson(contents, writer) }
        } catch (exception: Exception) {
            logHandler.e("FileHandler", "Error while trying to dump file $file", exception)
        }
        logHandler.d("RecordingData", "dump - path=${file.path} - size=${file.length()}")
        return file.path
    }

    companion object {
        private const val TEN_KILOBYTES = 10 * 1000
        private const val TWENTY_MEGABYTES = 20 * 1024 * 1024
    }
}
