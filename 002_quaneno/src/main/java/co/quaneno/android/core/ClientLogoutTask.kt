package co.quaneno.android.core

import co.quaneno.android.core.common.utils.getMessageOrClassName
import kotlin.coroutines.cancellation.CancellationException

/**
 * Client logout task — per-client logout that never propagates exceptions.
 */
internal class ClientLogoutTask(
    private val client: LogoutSubscriber,
    private val impl: OneStepImpl
) {
    /**
     * Run this client's logout, swallowing any failure. Client failures must not block other clients' logout or the SDK's teardown.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(): Any =
        try {
            // Any is the return type because the try branch yields the client's result and the
            // catch branch yields the logger call's result.
            client.logout()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Failure stops here, with only class name and message logged.
            impl.logger.e(
                "OneStepHandleImpl",
                "Failed to logout client ${client::class.simpleName} in logoutClients: ${error.getMessageOrClassName()}"
            )
        }
}
