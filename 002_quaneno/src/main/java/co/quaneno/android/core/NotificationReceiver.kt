package co.quaneno.android.core

/**
 * Delivers received notifications to the client.
 */
internal class NotificationReceiver(
    private val client: NotificationsSubscriber
) {
    /**
     * Hand a received notification to the client.
     */
    suspend fun receive() {
        // No failure handling here, so any exception from the client reaches the caller of
        // receive.
        client.onNotificationReceived()
    }
}
