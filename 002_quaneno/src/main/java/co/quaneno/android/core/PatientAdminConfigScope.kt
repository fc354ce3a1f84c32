package co.quaneno.android.core

/**
 * Scope for building a [PatientAdminConfig].
 */
class PatientAdminConfigScope {
    /**
     * Holds no state, so every call returns a new empty config.
     */
    internal fun asPatientAdminConfig() = PatientAdminConfig()
}
