package co.quaneno.android.core.external.models

/**
 * Result code for background monitoring registration.
 */
enum class OSTBackgroundRegistrationResultCode(val code: Int) {
    /**
     * The numbers are explicit, so reordering the entries leaves each code unchanged.
     */
    SUCCESS(0),
    NO_PERMISSION(1),
    SDK_NOT_INITIALIZED(2),
    ALREADY_ACTIVATED(3),
    FEATURE_NOT_ENABLED(4)
}
