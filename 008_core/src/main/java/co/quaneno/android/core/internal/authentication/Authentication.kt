/*
 * Declares two suspending sign-in calls, each taking a distinct id and returning OSTInitResult:
 * one with app id, API key and optional extras, one with a JWT.
 */
package co.quaneno.android.core.internal.authentication

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.OSTUserAttributes

interface Authentication {
    suspend fun authenticate(
        distinctId: String,
        appId: String,
        apiKey: String,
        identityVerification: String?,
        userAttributes: OSTUserAttributes?,
    ): OSTInitResult

    suspend fun authenticateAsUser(distinctId: String, jwt: String): OSTInitResult
}
