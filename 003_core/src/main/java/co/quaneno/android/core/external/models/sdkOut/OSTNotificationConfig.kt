/*
 * Sealed supertype of the notification config variants; every variant must expose an icon id.
 */
package co.quaneno.android.core.external.models.sdkOut

sealed interface OSTNotificationConfig {
    val icon: Int
}
