package co.quaneno.android.core

/** A client that must drop its patient's state when the patient is cleared or switched. */
internal interface LogoutSubscriber {
    suspend fun logout(): OSTResult<Unit>
}
