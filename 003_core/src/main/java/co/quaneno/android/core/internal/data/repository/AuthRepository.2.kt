package co.quaneno.android.core.internal.data.repository

/**
 * Keys used by buildConnectAnalyticsProps for the host app's version.
 */
internal const val APP_VERSION_CODE = "app_version_code"

internal const val APP_VERSION_NAME = "app_version_name"
