/*
 * Builds the relative request paths for the SDK backend, all under the sdk/v2 prefix. The
 * patient-scoped paths insert the patient id and, where present, a record uuid into fixed
 * templates. No result starts with a slash, so the caller must prepend a base URL that ends in
 * one. Most paths end with a slash, but the features, ingest, steps and daily health paths do not.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

object ApiConstants {

    // V2 route constants
    private const val V2_BASE = "sdk/v2"

    // V2 Auth routes (static)
    const val CONNECT = "$V2_BASE/auth/connect/"
    const val DISCONNECT = "$V2_BASE/auth/disconnect/"

    // V2 Config routes
    const val UPDATE_AGENT = "$V2_BASE/config/agent/"

    // Static routes for SDK operations
    const val GET_FEATURES = "$V2_BASE/config/features"
    /**
     * Unlike every other path here, this one puts api/ before the version prefix, giving
     * api/sdk/v2/ingest/events.
     */
    const val INGEST_EVENTS = "api/$V2_BASE/ingest/events"

    // V2 Patient routes (dynamic)
    fun updateProfile(patientId: String) = "$V2_BASE/patient/$patientId/profile/"

    fun getS3UploadUrl(patientId: String) =
        "$V2_BASE/patient/$patientId/data_collection/perception/signed_s3_upload_url/"
    fun getS3UploadUrlBatch(patientId: String) =
        "$V2_BASE/patient/$patientId/data_collection/perception/signed_s3_upload_url/batch/"
    fun createInAppPerception(patientId: String) =
        "$V2_BASE/patient/$patientId/data_collection/perception/inapp/"

    /**
     * For patient p1 and uuid u1 this gives
     * sdk/v2/patient/p1/data_collection/perception/inapp/u1/; nothing is escaped, so an id that
     * contains a slash changes the path.
     */
    fun inAppPerception(patientId: String, uuid: String) =
        "$V2_BASE/patient/$patientId/data_collection/perception/inapp/$uuid/"

    fun customMetadata(patientId: String) = "$V2_BASE/patient/$patientId/profile/custom_metadata/"

    fun walkCourseLength(patientId: String, uuid: String) =
        "$V2_BASE/patient/$patientId/data_collection/perception/inapp/$uuid/walk_course_length/"

    fun selfReport(patientId: String, uuid: String) =
        "$V2_BASE/patient/$patientId/data_collection/perception/inapp/$uuid/self_report/"

    fun measurementInsights(patientId: String, uuid: String) =
        "$V2_BASE/patient/$patientId/motion/measurement_insights/$uuid/"

    fun motionMetadata(patientId: String) = "$V2_BASE/patient/$patientId/motion/metadata/"
    fun motionNorms(patientId: String) = "$V2_BASE/patient/$patientId/motion/norms/"

    // Background data endpoints
    fun dailyBackgroundDataList(patientId: String) =
        "$V2_BASE/patient/$patientId/data/daily-background/list/"

    fun motionMeasurementsList(patientId: String) =
        "$V2_BASE/patient/$patientId/data/measurement/list/"

    // Aggregates data endpoints
    fun pedometerSteps(patientId: String) = "$V2_BASE/patient/$patientId/pedometer/steps"
    fun dailyHealthData(patientId: String) = "$V2_BASE/patient/$patientId/health_data/daily"

    // Event upload endpoint
    fun events(patientId: String) = "$V2_BASE/patient/$patientId/events/"
}
