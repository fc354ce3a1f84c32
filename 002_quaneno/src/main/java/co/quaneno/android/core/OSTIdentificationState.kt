package co.quaneno.android.core

/**
 * Represents the current identification state of the SDK.
 */
sealed interface OSTIdentificationState {
    /**
     * SDK identification is active. The user can be uniquely identified.
     */
    data class Identified(val patientId: OSTPatientId) : OSTIdentificationState

    /**
     * SDK identification has been lost due to an error. While in this state, further
     * processing requiring user identification is paused until identity can be restored.
     */
    data class Lost(val cause: OSTError) : OSTIdentificationState

    /**
     * SDK is not yet identified.
     */
    data object Unidentified : OSTIdentificationState {
        /**
         * Prints just the state name, since this state carries no fields, unlike Identified and
         * Lost.
         */
        override fun toString(): String = "Unidentified"
    }
}
