/*
 * Renders one car-log metadata entry as a key/value pair: the key in the palette's neutral p1
 * color, an 8 dp gap, then the value passed through capitalizeWordsAfterComma.
 */
package co.quaneno.android.uikit.features.carlog.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.capitalizeWordsAfterComma

private class CarLogItemMetadataContent(private val key: String, private val value: String) {

    @Composable
    fun FlowRowScope.invoke() {
        OSText(text = key, color = LocalPalette.current.neutral.p1)
        Spacer(modifier = Modifier.width(8.dp))
        OSText(text = value.capitalizeWordsAfterComma())
    }
}
