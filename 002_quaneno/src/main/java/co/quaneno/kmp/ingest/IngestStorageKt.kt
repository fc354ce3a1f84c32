/*
 * Default file name of the ingest database used by the storage factory.
 */
@file:JvmName("IngestStorageKt")

package co.quaneno.kmp.ingest

const val INGEST_DATABASE_NAME: String = "onestep_ingest.db"
