/*
 * Runs as background work that copies locally stored events into JSONL files. It selects events by
 * a level range that arrives in the work input under the two keys declared here, and flags the
 * chosen events so later runs skip them.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.WorkerParameters
import co.quaneno.android.core.internal.data.datasources.local.room.EventsDataSource
import co.quaneno.android.core.internal.data.models.LogLevel
import co.quaneno.android.core.internal.logging.writers.EventJsonlWriter
import org.koin.core.component.inject

internal const val MIN_LEVEL = "min_level"
internal const val MAX_LEVEL = "max_level"

/**
 * Writes the stored events not yet exported whose level lies between [MIN_LEVEL] and [MAX_LEVEL]
 * to the JSONL event files, then marks them exported.
 */
internal class PendingEventsSyncWorker(appContext: Context, workerParams: WorkerParameters) : OSTBaseWorker(appContext, workerParams) {
    private val eventsDataSource: EventsDataSource by inject()
    private val jsonlWriter: EventJsonlWriter by inject()

    override suspend fun safeDoWork(): Result {
        // Both keys must be present and hold LogLevel constant names, or the !! or valueOf throws.
        // The range follows declaration order, so a min that comes after max gives an empty range
        // and exports nothing.
        val levels = LogLevel.valueOf(inputData.getString(MIN_LEVEL)!!)..LogLevel.valueOf(inputData.getString(MAX_LEVEL)!!)
        val pending = eventsDataSource.getUnexportedEvents().filter { it.logLevel in levels }
        if (pending.isNotEmpty()) {
            jsonlWriter.writeEvents(pending)
            // Events are marked only after writeEvents returns, so if writing throws, they stay
            // unexported and the next run picks them up again.
            eventsDataSource.markEventsAsExported(pending.map { it.eventId })
        }
        return Result.success()
    }
}
