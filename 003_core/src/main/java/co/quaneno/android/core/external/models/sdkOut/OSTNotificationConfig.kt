package co.quaneno.android.core.external.models.sdkOut

interface OSTNotificationConfig {
    val icon: Int
}
