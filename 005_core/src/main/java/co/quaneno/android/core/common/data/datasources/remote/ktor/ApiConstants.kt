/*
 * Holds the remote API endpoint paths as string constants, each relative, with no host or leading
 * slash.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

/**
 * Kotlin inlines these const values at each use site, so modules using them must be recompiled
 * after an edit.
 */
object ApiConstants {
    const val GET_MOTION_MEASUREMENTS = "sdk/v1/data/measurement/list/"
    /**
     * UPDATE_MOTION_MEASUREMENTS, CREATE_IN_APP_PERCEPTION and UPDATE_WALK_COURSE_LENGTH hold the
     * same path, so editing one leaves the others unchanged.
     */
    const val UPDATE_MOTION_MEASUREMENTS = "sdk/v1/data_collection/perception/inapp/"
    const val CONNECT = "sdk/v1/auth/connect/"
    const val CONNECT_AS_USER = "sdk/v1/auth/connect_as_user/"
    const val DISCONNECT = "sdk/v1/auth/disconnect/"
    const val UPDATE_PROFILE = "sdk/v1/patient/profile/"
    const val UPDATE_AGENT = "sdk/v1/config/agent/"
    const val GET_FEATURES = "sdk/v1/config/features"
    const val GET_DAILY_BACKGROUND_MEASUREMENTS = "sdk/v1/data/daily-background/list/"
    const val GET_S3_UPLOAD_URL = "sdk/v1/data_collection/perception/signed_s3_upload_url/"
    /**
     * This is GET_S3_UPLOAD_URL plus a batch/ segment, so a change to the base path needs both
     * edited.
     */
    const val GET_S3_UPLOAD_URL_BATCH = "sdk/v1/data_collection/perception/signed_s3_upload_url/batch/"
    const val CREATE_IN_APP_PERCEPTION = "sdk/v1/data_collection/perception/inapp/"
    const val GET_NORMS = "sdk/v1/motion/norms/"
    const val GET_METADATA = "sdk/v1/motion/metadata/"
    const val GET_STATEFULL_INSIGHTS = "sdk/v1/motion/measurement_insights/"
    const val STEPS = "sdk/v1/pedometer/steps/"
    const val DAILY_STEPS = "sdk/v1/health_data/daily/"
    const val UPDATE_WALK_COURSE_LENGTH = "sdk/v1/data_collection/perception/inapp/"
}
