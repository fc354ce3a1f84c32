/*
 * Wraps popBackStack on the given NavHostController as a no-argument callback for back actions.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.navigation.NavHostController

internal class PopBackCallback(private val navigator: NavHostController): () -> Unit {

    override fun invoke() {
        navigator.popBackStack()
    }
}
