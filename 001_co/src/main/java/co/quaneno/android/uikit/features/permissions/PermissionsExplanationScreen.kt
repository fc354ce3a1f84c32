/*
 * Shows a full-screen explanation with a close icon at the top end, an illustration, a bold
 * heading and a body text that names the host app, all in a vertically scrolling column. A
 * continue button stays fixed in the scaffold's bottom bar. The composable keeps no state of its
 * own: it only forwards taps to the caller's onClose and onContinue lambdas. Two previews render
 * it at default and at doubled font scale.
 */
package co.quaneno.android.uikit.features.permissions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.components.MainIcon
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test

@Composable
fun PermissionsExplanationScreen(
    onClose: () -> Unit,
    onContinue: () -> Unit,
) {
    val context = LocalContext.current
    // The label comes from the installed application's info, so the body text shows whichever app
    // hosts this UI kit rather than a fixed name; it is used below as the format argument of the
    // body string.
    val appName = context.applicationInfo.loadLabel(context.packageManager).toString()

    // Rebuilt on every recomposition; onClick is the caller's onContinue passed straight through,
    // so pressing the button does nothing beyond invoking that callback.
    val continueButton = BrandButtonData(
        text = TextData(
            text = stringResource(id = R.string.continue_camel_case),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            alignment = TextAlign.Center
        ),
        onClick = onContinue
    )

    // The transparent container lets the host's background show through, and putting the button in
    // bottomBar keeps it in place while the column above scrolls.
    Scaffold(
        bottomBar = {
            BrandButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Margins.gapL)
                    .padding(bottom = Margins.gapL)
                    .test("walk_flow_screen_brand_button"),
                mainButtonData = continueButton,
                textColor = Color.White
            )
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
        ) {
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The close control is a plain Icon made clickable. Because padding comes before
                // clickable in the modifier chain, the gapL padding sits outside the touch area,
                // leaving only the icon's own bounds tappable.
                Icon(
                    painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = stringResource(id = R.string.cd_close_permissions),
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(Margins.gapL)
                        .clickable { onClose() }
                )
            }

            Spacer(modifier = Modifier.height(Margins.gapL))

            MainIcon(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                iconData = IconData(
                    icon = R.drawable.ic_walk_stars,
                )
            )

            Spacer(modifier = Modifier.height(Margins.gapXL))

            OSText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Margins.gapL),
                text = stringResource(id = R.string.your_data_is_safe_with_us),
                fontSize = 28.sp,
                lineHeight = 37.sp,
                color = LocalPalette.current.primary.p3,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(Margins.gapS))

            // Unlike the heading, this text uses a fixed 20.dp side padding instead of a Margins
            // value.
            OSText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                text = stringResource(
                    id = R.string.please_allow_to_analyze_your_movement_and_measure_your_progress_your_data_is_securely_stored_and_shared_only_with_your_healthcare_provider,
                    appName
                ),
                fontSize = 18.sp,
                lineHeight = 28.sp,
                color = LocalPalette.current.neutral.p2,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(Margins.gapL))
        }
    }
}

/**
 * Both previews pass no-op lambdas, so tapping close or continue in a preview has no effect.
 */
@Preview(showBackground = true)
@Composable
fun PermissionsExplanationPreview() {
    MaterialTheme {
        PermissionsExplanationScreen(
            onClose = {},
            onContinue = {}
        )
    }
}

// Large font scale preview
@Preview(showBackground = true, heightDp = 640, fontScale = 2.0f)
@Composable
fun PermissionsExplanationLargeFontPreview() {
    MaterialTheme {
        PermissionsExplanationScreen(
            onClose = {},
            onContinue = {}
        )
    }
}
