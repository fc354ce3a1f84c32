package co.quaneno.android.core.motionLab.recorder

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Environment
import androidx.core.content.ContextCompat
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implementation of [SoundRecorder] for sound recording functionality.
 *
 * This class handles sound recording operations using Android's MediaRecorder,
 * started on a dedicated audio thread.
 * It checks for microphone permissions, manages the recording lifecycle, and handles file creation.
 */
public class SoundRecorderImpl(
    private val context: Context,
    private val logger: OSTLogHandler,
) : SoundRecorder, OSTCoreKoinComponent {

    public companion object {
        private val TAG = SoundRecorderImpl::class.java.simpleName ?: "SoundRecordingManager"
    }

    private var mediaRecorder: MediaRecorder? = null
    private var recordingFile: File? = null
    private var audioThread: Thread? = null

    /**
     * Starts sound recording for the given UUID.
     *
     * Recording is started on a dedicated thread with audio priority (-16).
     * The recording is saved as an MP4 file.
     *
     * @param uuid Unique identifier for this recording session.
     */
    override fun startRecording(uuid: String) {
        // Without the permission nothing is created: no file and no thread, and the recorder
        // fields keep their earlier values.
        if (!checkPermission()) {
            logger.w(TAG, "Microphone permission not granted.")
            return
        }

        try {
            // Create recording file
            recordingFile = createRecordingFile(uuid)

            // Start recording on a dedicated audio thread
            val thread = Thread {
                // Set thread to audio priority to minimize drops
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO)

                try {
                    // mediaRecorder is assigned only after start() returns. If any setter,
                    // prepare() or start() throws, it stays unchanged and the failure is only
                    // logged.
                    mediaRecorder = MediaRecorder().apply {
                        // MediaRecorder needs the source, then the output format, then the
                        // encoder, all before prepare(). At 32000 bits per second, one minute of
                        // audio is about 240000 bytes.
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
                        setAudioEncodingBitRate(32000)
                        setAudioSamplingRate(44100)
                        setOutputFile(recordingFile?.absolutePath)
                        prepare()
                        start()
                    }
                    logger.i(TAG, "Recording started successfully on audio thread.")
                } catch (e: Exception) {
                    logger.e(TAG, "Failed to start recording on audio thread: ${e.message}", throwable = e)
                }
            }.apply {
                name = "AudioRecorder-$uuid"
                // start() returns at once, so recording may not have begun when startRecording
                // returns.
                start()
            }

            audioThread = thread
        } catch (e: Exception) {
            logger.e(TAG, "Failed to start recording: ${e.message}", throwable = e)
        }
    }

    /**
     * Checks if microphone permission is granted.
     *
     * @return `true` if RECORD_AUDIO permission is granted, `false` otherwise.
     */
    override fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Stops sound recording and returns the file path.
     *
     * This method stops the MediaRecorder, releases resources,
     * and terminates the audio thread.
     *
     * @param type Activity type (only DUAL_TASK_WALK_SUBTRACT returns non-null).
     * @return Absolute path to the recording file, or `null` if type doesn't match or error occurs.
     */
    override suspend fun stopRecording(type: OSTActivityType): String? {
        return when (type) {
            // Only this type stops the recorder. Any other type leaves the recorder, thread and
            // file as they are.
            OSTActivityType.DUAL_TASK_WALK_SUBTRACT -> {
                try {
                    // Wait for the audio thread to finish
                    audioThread?.let { thread ->
                        thread.interrupt()
                        // The thread body ends once setup finishes, so this usually returns at
                        // once. It only waits while setup is still running, so that the recorder
                        // it sets is the one stopped below.
                        thread.join(1000) // Wait up to 1 second for thread to finish
                        if (thread.isAlive) {
                            logger.w(TAG, "Audio thread did not terminate within timeout")
                        }
                    }
                    audioThread = null

                    // Stop and release MediaRecorder
                    mediaRecorder?.let { recorder ->
                        try {
                            // Any exception from stop() other than IllegalStateException reaches
                            // the outer catch after release() has run, and null is returned.
                            recorder.stop()
                            recorder.reset()
                        } catch (e: IllegalStateException) {
                            logger.w(TAG, "MediaRecorder was not properly started: ${e.message}")
                        } finally {
                            recorder.release()
                        }
                    }
                    mediaRecorder = null

                    recordingFile?.absolutePath
                } catch (e: Exception) {
                    logger.e(TAG, "Failed to stop recording: ${e.message}", throwable = e)
                    null
                }
            }

            else -> null
        }
    }

    private fun createRecordingFile(uuid: String): File {
        // Locale.US keeps the digits ASCII. Two starts with the same uuid within one second get
        // the same name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fileName = "REC_${timeStamp}_$uuid.mp4"

        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            ?: context.filesDir

        return File(storageDir, fileName)
    }
}
