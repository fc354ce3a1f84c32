package co.quaneno.android.uikit.features.permissions

import kotlinx.serialization.Serializable

/** Which permissions the permission flow asks for (see [PermissionSequence]). */
@Serializable
enum class OSTPermissionMode { IN_APP, BACKGROUND }
