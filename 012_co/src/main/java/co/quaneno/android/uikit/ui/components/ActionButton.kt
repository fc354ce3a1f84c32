package co.quaneno.android.uikit.ui.components

import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * @param text The text to be displayed on the button.
 * @param onClick The lambda to be invoked when the button is clicked.
 * @param modifier Modifiers for the button.
 */
@Composable
fun ActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    /**
     * A Material3's ExtendedFloatingActionButton element is used in the composable function to create
     * the ActionButton.
     */
    ExtendedFloatingActionButton(
        text = { Text(text = text) },
        icon = { },
        onClick = onClick,
        modifier = modifier
    )
}
