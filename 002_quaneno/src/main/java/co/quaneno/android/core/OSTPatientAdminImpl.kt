package co.quaneno.android.core

import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.platform.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementation of [OSTPatientAdmin] that provides administrative operations.
 */
class OSTPatientAdminImpl internal constructor(
    val patientContext: PatientContext,
    private val logger: OSTLogHandler,
    private val networkScope: CoroutineScope,
    private val authRepository: AuthRepository,
    val config: PatientAdminConfig,
) : OSTPatientAdmin {

    /** Updates the user attributes for the current user context. */
    override fun updateUserAttributes(userAttributes: OSTUserAttributesScope.() -> Unit): OSTResult<Unit> {
        // The builder runs here, on the caller's thread, before any network work starts.
        val userAttributesScope = OSTUserAttributesScope().apply {
            userAttributes()
        }

        // Convert scope to UserAttributes and update
        val attributes = userAttributesScope.toOSTUserAttributes()
        // The patient ID is read once here, at call time.
        updateUserAttributes(patientContext.oneStepPatientId, attributes)
        // Success only means the update was queued. The backend call runs later, and its outcome
        // never reaches this result.
        return Unit.asSuccess()
    }

    /**
     * Updates user attributes on the backend for a specific user.
     */
    private fun updateUserAttributes(patientId: OSTPatientId, userAttributes: OSTUserAttributes) {
        logger.i(TAG, "updateUserAttributes")
        networkScope.launch {
            try {
                authRepository.updateUserInfo(patientId, userAttributes)
            } catch (ex: Exception) {
                logger.e(TAG, "Failed to update user attributes", ex)
            }
        }
    }

    companion object {
        private const val TAG = "PatientAdminImpl"
    }
}
