package co.quaneno.android.core

/**
 * A unique identifier for a patient assigned by OneStep.
 *
 * The OSTPatientId type ensures this identifier is treated as an opaque value
 * and is not intended to be parsed or exposed to users.
 */
@JvmInline
value class OSTPatientId(val value: String) {
    companion object {
        /**
         * Wraps the string unchanged; no format or emptiness check is made.
         */
        fun fromString(string: String): OSTPatientId = OSTPatientId(string)
    }
}
