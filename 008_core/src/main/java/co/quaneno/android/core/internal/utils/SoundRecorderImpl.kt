package co.quaneno.android.core.internal.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Environment
import android.os.Process

import androidx.core.content.ContextCompat

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records microphone audio into one MP4 file per uuid. The recorder is built and started on its
 * own thread, and stopRecording hands back the file path.
 */
class SoundRecorderImpl(
    private val context: Context,
    private val logger: OSTLogHandler
) : SoundRecorder, OSTCoreKoinComponent {

    private var mediaRecorder: MediaRecorder? = null
    private var recordingFile: File? = null
    private var audioThread: Thread? = null

    override fun checkPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    override fun startRecording(uuid: String) {
        // Without RECORD_AUDIO granted this returns after a warning with recordingFile cleared,
        // so no file name is chosen.
        recordingFile = null
        if (!checkPermission()) {
            logger.w(TAG, "Microphone permission not granted.")
            return
        }

        try {
            recordingFile = createRecordingFile(uuid)
            // Preparing and starting happen on a dedicated thread at audio priority. Any failure
            // there is logged and clears recordingFile, so stopRecording returns null.
            audioThread = Thread {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
                try {
                    mediaRecorder = MediaRecorder().apply {
                        // MediaRecorder requires this order: source, then output format, then
                        // encoder settings, then prepare() and start(). Reordering throws
                        // IllegalStateException.
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
                        // Output is HE-AAC at 32 kbps with a 44.1 kHz sample rate.
                        setAudioEncodingBitRate(32000)
                        setAudioSamplingRate(44100)
                        setOutputFile(recordingFile?.absolutePath)
                        prepare()
                        start()
                    }
                    logger.i(TAG, "Recording started successfully on audio thread.")
                } catch (e: Exception) {
                    logger.e(TAG, "Failed to start recording on audio thread: ${e.message}", e)
                    recordingFile = null
                }
            }.apply {
                name = "AudioRecorder-$uuid"
                start()
            }
        } catch (e: Exception) {
            logger.e(TAG, "Failed to start recording: ${e.message}", e)
        }
    }

    override suspend fun stopRecording(type: OSTActivityType): String? {
        // Only stop recording for DUAL_TASK_WALK_SUBTRACT type
        if (type != OSTActivityType.DUAL_TASK_WALK_SUBTRACT) {
            // Any other type leaves a running recorder untouched.
            return null
        }

        try {
            // Let the audio thread finish preparing and starting before stopping the recorder
            audioThread?.join()
            // Stop and release MediaRecorder
            mediaRecorder?.let { recorder ->
                try {
                    // stop() throws IllegalStateException if the recorder never reached start().
                    // release() in finally frees it either way.
                    recorder.stop()
                    recorder.reset()
                } catch (e: IllegalStateException) {
                    logger.w(TAG, "MediaRecorder was not properly started: ${e.message}")
                } finally {
                    recorder.release()
                }
            }
            mediaRecorder = null

            // Wait for audio thread to finish
            audioThread?.let { thread ->
                thread.interrupt()
                // Waits at most 1000 ms. A thread still alive afterwards is only logged.
                thread.join(1000) // Wait up to 1 second
                if (thread.isAlive) {
                    logger.w(TAG, "Audio thread did not terminate within timeout")
                }
            }
            audioThread = null

            // The path is returned whenever startRecording named a file and the recorder started
            // without error.
            return recordingFile?.absolutePath
        } catch (e: Exception) {
            logger.e(TAG, "Failed to stop recording: ${e.message}", e)
            return null
        }
    }

    private fun createRecordingFile(uuid: String): File {
        // The timestamp is to the second in the default locale, so two starts with the same uuid
        // within one second share a name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "REC_${timeStamp}_$uuid.mp4"

        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            ?: context.filesDir

        return File(storageDir, fileName)
    }

    companion object {
        private val TAG: String = SoundRecorderImpl::class.java.simpleName ?: "SoundRecordingManager"
    }
}
