/*
 * Backs IngestStorage with a Room database, calling eventDao() each time dao is read.
 */
package co.quaneno.kmp.ingest

public class RoomIngestStorage(private val database: IngestDatabase) : IngestStorage {
    public val dao: IngestEventDao get() = database.eventDao()
}
