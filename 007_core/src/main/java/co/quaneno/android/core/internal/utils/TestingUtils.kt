package co.quaneno.android.core.internal.utils

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.util.zip.GZIPOutputStream

internal class TestingUtils {
    companion object {

        /**
         * This method is used to mock a perception file from a json file stored
         * within the assets of the Android project, compressed into a temporary gzip file.
         *
         * Example:
         *     // Generate a mock perception file with the name provided in the parameter
         *     val perceptionFile1 =
         *          TestingUtils.mockPerceptionFile(context, "mocked_perception_file_1")
         *
         *     // Generate a mock perception file with the default name
         *     val perceptionFile2 = TestingUtils.mockPerceptionFile(context)
         *
         */
        fun mockPerceptionFile(context: Context,
                               uuid: String = "460fa75e-aad0-4abd-b5db-ed613aacbcfd"
        ): File {
            // Get the file for testing purposes
            val mockedFile = File.createTempFile(uuid, ".json.gz")
            // Asset "$uuid.json" must exist or open throws. Closing the gzip stream through use
            // writes the gzip trailer, so the file is complete only after this block.
            GZIPOutputStream(FileOutputStream(mockedFile)).use { gos ->
                context.assets.open("$uuid.json").use { fis ->
                    val buffer = ByteArray(1024 * 1024)
                    var len: Int
                    // read returns -1 at end of stream; only len bytes are written, since the last
                    // read may fill part of the buffer.
                    while (fis.read(buffer).also { len = it } > 0) {
                        gos.write(buffer, 0, len)
                    }
                }
            }
            return mockedFile
        }
    }
}
