/*
 * Wraps a single back-stack pop as a plain () -> Unit callback.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.navigation.NavHostController

class PopBackStackAction(private val navigator: NavHostController): () -> Unit {
    override fun invoke() {
        navigator.popBackStack()
    }
}
