package co.quaneno.android.core

/**
 * An interface used to identify and interact with a patient in the SDK. All operations
 * performed by the SDK are scoped to an interface.
 *
 * Multiple objects that implement this interface can exist at a single time.
 * Calling `getPatientScope` with different values of `patientKey` will return a different
 * object that implements this interface for each unique patientKey value.
 */
interface OSTPatientScope {

    /**
     * Suspends, so it must be called from a coroutine; the outcome comes back as OSTResult.
     */
    suspend fun sync(): OSTResult<Unit>

    suspend fun getUserAttributes(): OSTResult<OSTUserAttributes>

    /**
     * Values in the returned map may be null, although the values passed in may not.
     */
    suspend fun updateCustomMetadata(metadata: Map<String, Any>): OSTResult<Map<String, Any?>>

    /**
     * Flushes all configurations related to this patient.
     *
     * By default, this will only flush the local counters associated with the patient.
     * To flush remote counters on the server, set the `remoteTroubleshooting` parameter to `true`.
     *
     * @param remoteTroubleshooting If `true`, will flush remote counters on the server. If `null` or `false`, only local counters will be flushed.
     * @return `OSTResult<Unit>` indicating success or failure.
     */
    suspend fun flush(remoteTroubleshooting: Boolean? = null): OSTResult<Unit>
}
