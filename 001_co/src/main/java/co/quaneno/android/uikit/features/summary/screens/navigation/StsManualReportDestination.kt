package co.quaneno.android.uikit.features.summary.screens.navigation

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

/**
 * initialValue defaults to null, so callers without a current rep count can omit it.
 */
@Serializable
data class StsManualReportDestination(
    val uuid: String,
    val initialValue: Int? = null
) : UIktDestination
