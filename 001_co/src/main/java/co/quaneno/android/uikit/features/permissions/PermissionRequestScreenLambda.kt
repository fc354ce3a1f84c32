package co.quaneno.android.uikit.features.permissions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Holds one composable instance; remember keeps the no-op callback identical across
 * recompositions.
 */
object PermissionRequestScreenLambda {

    // Shows the notice with a remembered no-op callback
    internal val lambda_122972620: @Composable () -> Unit = { DataUsageNotice(remember { {} }) }
}
