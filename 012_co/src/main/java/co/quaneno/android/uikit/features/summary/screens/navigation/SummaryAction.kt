/*
 * Pairs display text with the callback to invoke for it.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

data class SummaryAction(val text: String, val action: () -> Unit)
