package co.quaneno.android.core.common.utils.files

import co.quaneno.android.core.common.recorder.RecordingData
import co.quaneno.android.core.motionLab.OSTMockIMU
import java.io.File

/** File checks and the writing of recordings. */
interface FileHandler {
    fun isNullOrBlank(path: String?): Boolean
    fun fileExists(file: File): Boolean
    fun loadFile(dataPath: String): File
    fun isFileTooBig(file: File): Boolean
    fun isFileTooSmall(file: File): Boolean

    /**
     * Writes contents, gzipped JSON, to rootPath/child/<uuid>.jsonl.gz and returns that path. An imu
     * other than NONE writes its mock asset instead.
     */
    fun dumpFile(
        rootPath: String,
        uuid: String,
        child: String,
        contents: RecordingData.Companion.PerceptionContents,
        samples: Long,
        imu: OSTMockIMU? = null,
    ): String
}
