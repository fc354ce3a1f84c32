package co.quaneno.android.core

/**
 * Patient identity context pairing a OneStep patient ID with an optional
 * externally-assigned patient ID from the customer.
 *
 * @param oneStepPatientId  The OneStep-assigned patient identifier.
 * @param customerExternalPatientId  The caller's own patient ID, or null when the customer does not assign or associate
 * an external patient ID.
 */
public data class PatientContext internal constructor(
    val oneStepPatientId: OSTPatientId,
    val customerExternalPatientId: String?,
)
