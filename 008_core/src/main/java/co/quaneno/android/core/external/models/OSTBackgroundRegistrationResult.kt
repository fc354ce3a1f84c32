package co.quaneno.android.core.external.models

/**
 * Result of background monitoring registration.
 */
data class OSTBackgroundRegistrationResult(
    /** Result code */
    val code: OSTBackgroundRegistrationResultCode,

    /** Human-readable message describing the result */
    val message: String
) {
    /** Whether the registration was successful or already active */
    val isSuccess: Boolean
        get() = code == OSTBackgroundRegistrationResultCode.SUCCESS ||
                code == OSTBackgroundRegistrationResultCode.ALREADY_ACTIVATED

    /**
     * Each factory pairs a code with a fixed message. isSuccess is true for both SUCCESS and
     * ALREADY_ACTIVATED, so a repeated activation counts as success. Callers that need to tell the
     * two apart must compare code rather than isSuccess.
     */
    companion object {
        /** Background monitoring activated successfully */
        fun success() = OSTBackgroundRegistrationResult(
            code = OSTBackgroundRegistrationResultCode.SUCCESS,
            message = "Background monitoring activated"
        )

        /** Activity recognition permission not granted */
        fun noPermission() = OSTBackgroundRegistrationResult(
            code = OSTBackgroundRegistrationResultCode.NO_PERMISSION,
            message = "Activity recognition permission is not granted"
        )

        /** SDK was not initialized before monitoring attempt */
        fun sdkNotInitialized() = OSTBackgroundRegistrationResult(
            code = OSTBackgroundRegistrationResultCode.SDK_NOT_INITIALIZED,
            message = "SDK is not initialized"
        )

        /** Background monitoring was already activated */
        fun alreadyActivated() = OSTBackgroundRegistrationResult(
            code = OSTBackgroundRegistrationResultCode.ALREADY_ACTIVATED,
            message = "Background monitoring already activated"
        )

        /** Monitoring feature is not enabled in the SDK configuration */
        fun featureNotEnabled() = OSTBackgroundRegistrationResult(
            code = OSTBackgroundRegistrationResultCode.FEATURE_NOT_ENABLED,
            message = "Monitoring feature is not enabled in the SDK configuration"
        )
    }
}
