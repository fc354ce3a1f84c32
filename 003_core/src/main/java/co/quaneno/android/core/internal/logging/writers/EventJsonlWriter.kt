package co.quaneno.android.core.internal.logging.writers

import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent

/**
 * Interface for JSONL event writing.
 * SRP: Single responsibility of writing events to JSONL files.
 */
internal interface EventJsonlWriter {
    /**
     * Write a single event to the current JSONL file.
     *
     * @param event The incoming event to write
     * @return The file path
     */
    suspend fun writeEvent(event: DatabaseIncomingEvent): String?

    /**
     * Write multiple events to the current JSONL file.
     * Each event is written as a complete JSONL line.
     *
     * @param events List of events to write
     * @return The file path
     */
    suspend fun writeEvents(events: List<DatabaseIncomingEvent>): String?

    /**
     * Rotate the current JSONL file.
     *
     * @return The resulting file path
     */
    suspend fun rotateFile(): String?

    /**
     * The path to the current active JSONL file.
     */
    fun getCurrentFilePath(): String

    /**
     * List all JSONL files.
     *
     * @return List of file paths
     */
    suspend fun listAllFiles(): List<String>?

    /**
     * Delete files older than a timestamp.
     *
     * @param beforeTimestamp Timestamp cutoff
     * @return Count of deleted files
     */
    suspend fun deleteFilesBefore(beforeTimestamp: String): Int?
}
