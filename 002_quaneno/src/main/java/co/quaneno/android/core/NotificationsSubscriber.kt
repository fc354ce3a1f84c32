package co.quaneno.android.core

/** A client that acts on a OneStep push notification handed to [OneStep.handleNotification]. */
internal interface NotificationsSubscriber {
    suspend fun onNotificationReceived(): OSTResult<Unit>
}
