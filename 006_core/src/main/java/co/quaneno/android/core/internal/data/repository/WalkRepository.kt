package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.recorder.RecordingSession
import kotlinx.coroutines.flow.Flow

/**
 * Represents the Repository for managing and interacting with walk-related data.
 */
internal interface WalkRepository {
   /**
    * Stores a sample from the given recording session.
    *
    * @param recordingSession The session from which the sample is taken to be stored.
    */
   suspend fun storeSample(recordingSession: RecordingSession)

   /**
    * Uploads a sample identified by its UUID.
    *
    * @param uuid The unique identifier of the sample to upload.
    * @return An UploadResult object representing the outcome of the upload process.
    */
   suspend fun uploadSample(uuid: String): UploadResult

   /**
    * Initiates the sample analysis process for the specified sample UUID.
    * Polls for analysis completion within the specified timeout period.
    *
    * @param uuid The unique identifier of the sample to be analyzed.
    * @param timeout The maximum time in milliseconds to wait for the analysis to complete.
    * @param interval The interval in milliseconds between each polling attempt.
    */
   suspend fun analyzeSample(uuid: String, timeout: Long = 60000, interval: Long = 3000)

   /**
    * Retrieves a flow of walk data.
    *
    * @return A [Flow] emitting a list of [Walk] objects.
    */
   suspend fun getWalks(): Flow<List<Walk>>

   /**
    * Retrieves a walk by its unique identifier.
    *
    * @param uuid The unique identifier of the walk to retrieve.
    * @return The walk object associated with the provided UUID, or null if no walk is found.
    */
   suspend fun getWalkById(uuid: String): Walk?

   /**
    * Synchronizes pending operations and performs necessary data updates.
    **/
   suspend fun sync()

   /**
    * Clears the repository data.
    */
   suspend fun clear()
}
