/*
 * Pairs an icon and label with the click action they trigger.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class SubButton(val icon: ImageVector, val text: String, val onClick: () -> Unit)
