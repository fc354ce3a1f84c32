/*
 * Feeds two sample permission-request screens to Compose previews, one per element of a
 * PreviewParameterProvider sequence. Both samples share the toolbarData value declared alongside
 * these previews, and they use the same tinted movement icon, title and button. They differ only
 * in their body text: the first tells the user to allow the system prompt, and the second walks
 * them through granting the permission in settings. Every click handler and the container slot are
 * empty lambdas, so the previews show layout only and do nothing when tapped.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.PermissionScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.theme.bad

import kotlin.sequences.sequenceOf

class PermissionRequestScreenDataProvider: PreviewParameterProvider<PermissionScreenData> {
    /**
     * Preview tooling renders one preview per element of this sequence, in order, so adding or
     * removing a PermissionScreenData here adds or removes a preview. The bodies use \n breaks, so
     * the numbered steps in the second sample each start on their own line.
     */
    override val values = sequenceOf(
        PermissionScreenData(
            toolBarData = toolbarData,
            icon = IconData(iconId = R.drawable.image_movment, iconColor = bad, onClick = {}),
            title = TextData(
                text = "Grant physical activity permission",
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            ),
            body = TextData(
                text = "In order to analyze your motion, grant access to your physical activity sensor.\n\nTap the green 'Continue' button, and when prompted, select “Allow”",
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            container = {},
            primaryButtonData = BrandButtonData(
                text = TextData(
                    text = "Try Continue",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = {}
            )
        ),
        PermissionScreenData(
            toolBarData = toolbarData,
            icon = IconData(iconId = R.drawable.image_movment, iconColor = bad, onClick = {}),
            title = TextData(
                text = "Grant physical activity permission",
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            ),
            body = TextData(
                text = "In order to analyze your motion, grant access to your physical activity sensor.\n1. Tap the green 'Go to settings' button.\n2. Tap the 'Physical activity' button.\n3. Change to ”Allow”",
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            container = {},
            primaryButtonData = BrandButtonData(
                text = TextData(
                    text = "Try Continue",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = {}
            )
        )
    )
}
