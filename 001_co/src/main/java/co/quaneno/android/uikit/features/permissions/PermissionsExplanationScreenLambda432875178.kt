package co.quaneno.android.uikit.features.permissions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Holds one composable instance; remember keeps each no-op callback identical across
 * recompositions.
 */
object PermissionsExplanationScreenLambda432875178 {

    // Shows the screen with remembered no-op callbacks
    internal val lambda_432875178: @Composable () -> Unit = { PermissionsExplanationScreen(remember { {} }, remember { {} }) }
}
