package co.quaneno.android.core

/**
 * Provides administrative operations that require communication with the backend.
 * This interface enables remote user management.
 */
interface OSTPatientAdmin {

    /**
     * Updates user attributes for the currently identified user.
     *
     * This operation requires network connectivity and communicates with the backend
     * to update user profile information such as name, email, or other custom fields.
     *
     * # Example
     * ```kotlin
     * OneStep.getPatientAdmin()
     *     .onSuccess { patientAdmin ->
     *         patientAdmin.updateUserAttributes {
     *             set("email", "user@example.com")
     *             set("totalXP", 1500)
     *         }
     *     }
     * ```
     *
     * @param userAttributes A function that builds the attributes to update.
     */
    fun updateUserAttributes(userAttributes: OSTUserAttributesScope.() -> Unit): OSTResult<Unit>
}
