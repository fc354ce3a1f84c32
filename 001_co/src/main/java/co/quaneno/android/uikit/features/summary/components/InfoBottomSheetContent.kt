/*
 * Renders the content of an informational bottom sheet from an InfoBottomSheetData: a close icon
 * at the top right, then a title and a body text, separated by fixed spacing. The composable keeps
 * no state, so tapping the icon only calls onDismiss and the caller decides whether the sheet
 * closes. When the data gives no color for a text, that text falls back to the palette's neutral
 * p3.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

@Composable
fun InfoBottomSheetContent(
    data: InfoBottomSheetData,
    onDismiss: () -> Unit
) {
    val palette = LocalPalette.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        // The Box fills the width so that TopEnd alignment pins the icon to the right edge instead
        // of leaving it at the start.
        Box(modifier = Modifier.fillMaxWidth()) {

            // clickable comes after size, so the whole 32dp square is the tap area.
            Icon(painter = painterResource(id = R.drawable.ic_close), contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).size(32.dp).clickable { onDismiss() },
                tint = palette.neutral.p3
            )
        }

        Spacer(modifier = Modifier.height(Margins.gapXL))

        // lineHeight is fixed at 32.sp whatever textSize the data supplies, while the body keeps
        // the default line height.
        OSText(
            text = data.title.text,
            fontSize = data.title.textSize,
            lineHeight = 32.sp,
            color = data.title.color ?: palette.neutral.p3,
            fontWeight = data.title.fontWeight
        )

        Spacer(modifier = Modifier.height(16.dp))

        OSText(
            text = data.body.text,
            fontSize = data.body.textSize,
            color = data.body.color ?: palette.neutral.p3,
            fontWeight = data.body.fontWeight
        )

        // This spacer adds 24dp below the body, on top of the Column's 16dp vertical padding.
        Spacer(modifier = Modifier.height(24.dp))
    }

}
