package co.quaneno.android.core.internal.logging.writers

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Implementation of [EventJsonlWriter] for writing events to gzipped JSONL files.
 *
 * Files are stored in the app's internal storage under `{context.filesDir}/events/`
 * with filenames following the pattern: `events_{ISO-timestamp}.jsonl.gz`
 *
 * Thread-safety is provided via a [Mutex] to ensure concurrent writes are serialized.
 *
 * @property context The application context for file system access
 * @property logger Logger for debugging and error reporting
 * @property maxFileSizeBytes Maximum size of a single file before rotation (default: 10 MB)
 */
class EventJsonlWriterImpl(
    private val context: Context,
    private val logger: OSTLogHandler,
    private val maxFileSizeBytes: Long = 10 * 1024 * 1024L, // 10 MB default
) : EventJsonlWriter {
    companion object {
        private const val TAG = "EventJsonlWriterImpl"
        private const val EVENTS_DIR_NAME = "events"
        private const val FILE_PREFIX = "events_"
        private const val FILE_EXTENSION = ".jsonl.gz"
    }

    private val writeMutex = Mutex()

    /**
     * The events directory. Created on first access if it doesn't exist.
     */
    private val eventsDirectory: File by lazy {
        // This runs during construction, because the initializer of currentFilePath calls
        // generateNewFilePath. The property must stay declared above currentFilePath so that its
        // lazy delegate is already set when that call happens.
        val dir = File(context.filesDir, EVENTS_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
            logger.d(TAG, "Created events directory: ${dir.absolutePath}")
        }
        dir
    }

    /**
     * Current file path for writing. Initialized with a new timestamped filename
     * at construction.
     */
    @Volatile
    private var currentFilePath: String = generateNewFilePath()

    override suspend fun writeEvent(event: DatabaseIncomingEvent): String =
        writeMutex.withLock {
            withContext(Dispatchers.IO) {
                try {
                    checkAndRotateIfNeeded()

                    writeEventToFile(event, currentFilePath)

                    logger.d(TAG, "Wrote event ${event.eventId} to $currentFilePath")
                    // The path is read while the mutex is still held, so it names the file this
                    // event went to.
                    currentFilePath
                } catch (e: IOException) {
                    // Each handler logs and rethrows the same exception, so callers see the
                    // original failure type.
                    logger.e(TAG, "I/O error during writeEvent", e)
                    throw e
                } catch (e: SecurityException) {
                    logger.e(TAG, "Permission denied during writeEvent", e)
                    throw e
                } catch (e: Exception) {
                    logger.e(TAG, "Unexpected error during writeEvent", e)
                    throw e
                }
            }
        }

    override suspend fun writeEvents(events: List<DatabaseIncomingEvent>): String =
        writeMutex.withLock {
            // This check throws IllegalArgumentException before any rotation or file access
            // happens.
            require(events.isNotEmpty()) { "Events list cannot be empty" }

            withContext(Dispatchers.IO) {
                try {
                    checkAndRotateIfNeeded()

                    val file = File(currentFilePath)
                    // The whole batch goes into one gzip member, so a batch has less per-member
                    // overhead than the same events written one at a time.
                    OutputStreamWriter(
                        GZIPOutputStream(FileOutputStream(file, true))
                    ).use { writer ->
                        events.forEach { event ->
                            val jsonLine = EventSerializer.serializeEvent(event)
                            writer.write(jsonLine)
                            writer.write("\n")
                        }
                    }

                    logger.d(TAG, "Wrote ${events.size} events to $currentFilePath")
                    currentFilePath
                } catch (e: IOException) {
                    logger.e(TAG, "I/O error during writeEvents", e)
                    throw e
                } catch (e: SecurityException) {
                    logger.e(TAG, "Permission denied during writeEvents", e)
                    throw e
                } catch (e: Exception) {
                    logger.e(TAG, "Unexpected error during writeEvents", e)
                    throw e
                }
            }
        }

    override suspend fun rotateFile(): String =
        writeMutex.withLock {
            withContext(Dispatchers.IO) {
                val oldPath = currentFilePath
                // Only the path changes here. The new file is not created until the first write to
                // it.
                currentFilePath = generateNewFilePath()
                logger.d(TAG, "Rotated file from $oldPath to $currentFilePath")
                currentFilePath
            }
        }

    override fun getCurrentFilePath(): String = currentFilePath

    override suspend fun listAllFiles(): List<String> =
        withContext(Dispatchers.IO) {
            try {
                val files =
                    eventsDirectory.listFiles { file ->
                        file.isFile && file.name.endsWith(FILE_EXTENSION)
                    }
                // Sorting by name yields creation order, because every name shares the prefix and
                // embeds a UTC timestamp. An unreadable directory gives an empty list.
                files?.sortedBy { it.name }?.map { it.absolutePath } ?: emptyList()
            } catch (e: SecurityException) {
                logger.e(TAG, "Permission denied while listing files", e)
                emptyList()
            }
        }

    override suspend fun deleteFilesBefore(beforeTimestamp: String): Int =
        withContext(Dispatchers.IO) {
            try {
                val files =
                    eventsDirectory.listFiles { file ->
                        file.isFile && file.name.endsWith(FILE_EXTENSION)
                    } ?: return@withContext 0

                var deletedCount = 0
                files.forEach { file ->
                    val fileTimestamp = extractTimestampFromFilename(file.name)
                    // Timestamps are compared as strings, so beforeTimestamp must use the filename
                    // format, with hyphens in place of colons. A file whose timestamp equals
                    // beforeTimestamp is kept.
                    if (fileTimestamp != null && fileTimestamp < beforeTimestamp) {
                        if (file.delete()) {
                            deletedCount++
                            logger.d(TAG, "Deleted file: ${file.name}")
                        } else {
                            logger.w(TAG, "Failed to delete file: ${file.name}")
                        }
                    }
                }

                logger.d(TAG, "Deleted $deletedCount files before $beforeTimestamp")
                deletedCount
            } catch (e: IOException) {
                logger.e(TAG, "I/O error during deleteFilesBefore", e)
                throw e
            } catch (e: SecurityException) {
                logger.e(TAG, "Permission denied during deleteFilesBefore", e)
                throw e
            }
        }

    /**
     * Checks if the current file exceeds the maximum size and rotates if necessary.
     * Must be called within the write mutex lock.
     */
    private suspend fun checkAndRotateIfNeeded() {
        val file = File(currentFilePath)
        // The size compared is the compressed size on disk, including each member's header.
        // Rotation only happens before a write, so a single batch can push a file past the limit.
        // With a 10 MB limit, a file at exactly 10 MB rotates, and one at 9.9 MB takes the next
        // batch.
        if (file.exists() && file.length() >= maxFileSizeBytes) {
            // The mutex is already held here and is not reentrant, so rotate directly
            val oldPath = currentFilePath
            currentFilePath = generateNewFilePath()
            logger.d(TAG, "Rotated file from $oldPath to $currentFilePath")
        }
    }

    /**
     * Writes a single event to the specified file using gzip compression.
     *
     * @param event The event to write
     * @param filePath The target file path
     */
    private fun writeEventToFile(
        event: DatabaseIncomingEvent,
        filePath: String,
    ) {
        val file = File(filePath)
        // Opening in append mode with a fresh GZIPOutputStream adds a new gzip member for each
        // call. A reader must accept multi-member gzip, which RFC 1952 allows. Closing through use
        // writes the member trailer; without it, the member is truncated.
        OutputStreamWriter(
            GZIPOutputStream(FileOutputStream(file, true))
        ).use { writer ->
            val jsonLine = EventSerializer.serializeEvent(event)
            writer.write(jsonLine)
            writer.write("\n")
        }
    }

    /**
     * Generates a new file path with a timestamp-based filename.
     * Format: events_{ISO-timestamp}.jsonl.gz
     *
     * Example: events_2024-01-15T14-30-45.123Z.jsonl.gz
     *
     * @return The absolute file path
     */
    private fun generateNewFilePath(): String {
        val timestamp = getCurrentTimestampForFilename()
        val filename = "${FILE_PREFIX}${timestamp}${FILE_EXTENSION}"
        return File(eventsDirectory, filename).absolutePath
    }

    /**
     * Gets the current timestamp in ISO 8601 format suitable for filenames.
     * Replaces colons with hyphens to ensure filesystem compatibility.
     *
     * @return Timestamp string (e.g., "2024-01-15T14-30-45.123Z")
     */
    private fun getCurrentTimestampForFilename(): String =
        Instant.now()
            .atOffset(ZoneOffset.UTC)
            .format(DateTimeFormatter.ISO_INSTANT)
            .replace(":", "-") // Replace colons for filesystem compatibility

    /**
     * Extracts the timestamp portion from an event file name.
     *
     * @param filename Full file name (e.g., "events_2024-01-15T14-30-45.123Z.jsonl.gz")
     * @return Timestamp string or null if file name doesn't match expected pattern
     */
    private fun extractTimestampFromFilename(filename: String): String? =
        try {
            val start = filename.indexOf(FILE_PREFIX) + FILE_PREFIX.length
            // indexOf returns -1 when a marker is absent. The range check then makes this return
            // null instead of a substring.
            val end = filename.indexOf(FILE_EXTENSION)
            if (start > 0 && end > start) {
                filename.substring(start, end)
            } else {
                null
            }
        } catch (e: Exception) {
            logger.w(TAG, "Failed to extract timestamp from filename: $filename - ${e.message}")
            null
        }
}
