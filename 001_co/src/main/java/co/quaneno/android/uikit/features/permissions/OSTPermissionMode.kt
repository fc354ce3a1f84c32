package co.quaneno.android.uikit.features.permissions

/** IN_APP asks for what a recording in the app needs; BACKGROUND adds what background monitoring needs. */
enum class OSTPermissionMode { IN_APP, BACKGROUND }
