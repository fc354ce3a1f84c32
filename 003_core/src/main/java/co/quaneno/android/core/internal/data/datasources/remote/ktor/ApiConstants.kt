/*
 * Holds the SDK's remote API endpoint paths as compile-time string constants, written without a
 * leading slash so each is a relative path that request code names by constant instead of
 * repeating the string.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

object ApiConstants {
    const val GET_MOTION_MEASUREMENTS = "sdk/v1/data/measurement/list/"
    /**
     * UPDATE_MOTION_MEASUREMENTS, CREATE_IN_APP_PERCEPTION and UPDATE_WALK_COURSE_LENGTH hold the
     * same path, so editing one constant leaves the other two on the old address.
     */
    const val UPDATE_MOTION_MEASUREMENTS = "sdk/v1/data_collection/perception/inapp/"
    const val CONNECT = "sdk/v1/auth/connect/"
    const val CONNECT_AS_USER = "sdk/v1/auth/connect_as_user/"
    const val GET_ANALYTICS_JWT = "sdk/v1/auth/analytics_jwt/"
    const val DISCONNECT = "sdk/v1/auth/disconnect/"
    const val UPDATE_PROFILE = "sdk/v1/patient/profile/"
    const val UPDATE_AGENT = "sdk/v1/config/agent/"
    const val GET_FEATURES = "sdk/v1/config/features"
    const val GET_BACKGROUND_MEASUREMENTS = "sdk/v1/data/background/list/"
    const val GET_DAILY_BACKGROUND_MEASUREMENTS = "sdk/v1/data/daily-background/list/"
    const val GET_S3_UPLOAD_URL = "sdk/v1/data_collection/perception/signed_s3_upload_url/"
    const val CREATE_IN_APP_PERCEPTION = "sdk/v1/data_collection/perception/inapp/"
    const val CREATE_BACKGROUND_PERCEPTION = "sdk/v1/data_collection/perception/background/"
    const val GET_NORMS = "sdk/v1/motion/norms/"
    const val GET_METADATA = "sdk/v1/motion/metadata/"
    /**
     * The two insights paths share one prefix and differ only by the no_retention ending on the
     * stateless one.
     */
    const val GET_STATEFULL_INSIGHTS = "sdk/v1/motion/measurement_insights/"
    const val GET_STATELESS_INSIGHTS = "sdk/v1/motion/measurement_insights_no_retention/"
    const val STEPS = "sdk/v1/pedometer/steps/"
    const val DAILY_STEPS = "sdk/v1/health_data/daily/"
    const val UPDATE_WALK_COURSE_LENGTH = "sdk/v1/data_collection/perception/inapp/"
}
