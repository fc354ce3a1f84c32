/*
 * Marker type with no members that callers pass as pipeline storage.
 */
package co.quaneno.kmp.ingest

interface IngestStorage
