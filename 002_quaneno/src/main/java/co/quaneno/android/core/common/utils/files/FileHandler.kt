package co.quaneno.android.core.common.utils.files

import co.quaneno.android.core.common.recorder.RecordingData
import java.io.File

interface FileHandler {
    fun isNullOrBlank(path: String?): Boolean
    fun fileExists(file: File): Boolean
    fun loadFile(dataPath: String): File
    fun isFileTooBig(file: File): Boolean
    fun isFileTooSmall(file: File): Boolean

    /** Writes [contents] as gzip-compressed JSON to rootPath/child/<uuid>.jsonl.gz and returns that path. */
    fun dumpFile(rootPath: String, uuid: String, child: String, contents: RecordingData.PerceptionContents): String
}
