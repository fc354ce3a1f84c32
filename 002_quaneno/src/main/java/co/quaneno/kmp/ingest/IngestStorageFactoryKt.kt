/*
 * Builds the Room database on the application context and wraps it as storage; when no migration
 * path exists, the database is destroyed and recreated.
 */
@file:JvmName("IngestStorageFactoryKt")

package co.quaneno.kmp.ingest

import android.content.Context
import androidx.room.Room

/** Creates a Room-backed ingest storage. */
public fun IngestStorage(context: Context, databaseName: String = INGEST_DATABASE_NAME): IngestStorage {
    val appContext = context.applicationContext
    val db = Room.databaseBuilder(appContext, IngestDatabase::class.java, databaseName)
        .fallbackToDestructiveMigration(true)
        .build()
    return RoomIngestStorage(db)
}
