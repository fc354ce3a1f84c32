package co.quaneno.android.core.external.models.sdkOut

/**
 * This class represents the result once the init ends.
 */
sealed class OSTInitResult {

    /**
     * Returned when the init succeeds, carrying the uuid
     */
    data class Success(val uuid: String) : OSTInitResult()

    /**
     * Returned when the init fails, with the error message inside
     */
    data class Error(val message: String) : OSTInitResult()
}
