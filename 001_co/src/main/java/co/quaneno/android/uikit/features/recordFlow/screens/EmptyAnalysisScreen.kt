/*
 * Shows a record-flow result screen for an analysis with nothing to report. The top holds the
 * timestamp and step count, the body holds a warning icon, a title and fixed instructions, and a
 * button is pinned to the bottom. EmptyAnalysisScreen takes every variable value from
 * EmptyAnalysisScreenData. The scrolling column and the bottom overlay are children of the same
 * Box, so the button stays in place while content scrolls under a fade. The preview composable
 * renders it with sample data in which steps is null.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.EmptyAnalysisScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.FadingSurfaceToTransparent
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.toMainParamTitle

import java.util.Date

@Composable
fun EmptyAnalysisScreen(
    modifier: Modifier = Modifier,
    screenData: EmptyAnalysisScreenData,
) {

    Box(modifier = modifier.fillMaxSize()) {

        // Providing null for the overscroll factory turns off the overscroll effect for the
        // verticalScroll below, so pulling past either end shows no stretch or glow.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {

            // The bottom padding comes before background and verticalScroll, so the scroll area
            // and its neutral.m3 background stop 100 dp above the bottom. The content scrolls
            // inside the remaining space instead of running under the button.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .height(160.dp)
                    .padding(bottom = 100.dp)
                    .background(LocalPalette.current.neutral.m3)
                    .verticalScroll(rememberScrollState())
            ) {
                // Header band painted neutral.m4 so it stands apart from the neutral.m3 body
                // below. Its divider marks where the band ends.
                Column(
                    Modifier
                        .background(LocalPalette.current.neutral.m4)
                ) {

                    OSText(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 20.dp),
                        text = screenData.timeStamp.toMainParamTitle(),
                        fontSize = 16.sp,
                        lineHeight = 22.sp,
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // A null step count is shown as "0", as in the preview. A value such as 1234
                    // is shown as "1234" with no grouping, because it goes through plain toString.
                    OSText(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        text = (screenData.steps?.toString() ?: "0") ,
                        fontSize = 42.sp,
                        fontWeight = FontWeight.W800,
                    )
                    OSText(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        text = stringResource(id = R.string.steps),
                        fontSize = 16.sp,
                        lineHeight = 22.sp,
                        color = LocalPalette.current.neutral.p1
                    )

                    Spacer(modifier = Modifier.height(32.dp))
                    HorizontalDivider(
                        modifier = Modifier.fillMaxWidth(),
                        thickness = 1.dp,
                        color = LocalPalette.current.neutral.m2
                    )
                }
                // Horizontal gapL margins apply only to the warning section, while the header band
                // above stays full width.
                Column(
                    modifier = Modifier.padding(horizontal = Margins.gapL, vertical = 0.dp),
                ) {
                    Spacer(modifier = Modifier.height(32.dp))
                    Icon(
                        painter = painterResource(id = R.drawable.ic_warning),
                        contentDescription = stringResource(R.string.cd_empty_analysis_icon),
                        modifier = Modifier.size(40.dp),
                        tint = LocalPalette.current.error.p2
                    )

                    Spacer(modifier = Modifier.height(Margins.gapL))

                    // The title is the only body text supplied by the caller. The instructions
                    // below always come from a fixed string resource.
                    OSText(
                        modifier = Modifier.fillMaxWidth(),
                        text = screenData.title,
                        fontSize = 24.sp,
                        lineHeight = 27.sp,
                        fontWeight = FontWeight.W700,
                        textAlign = TextAlign.Start,
                    )
                    Spacer(modifier = Modifier.height(Margins.gapL))

                    // TextAlign.Start follows layout direction, so in the right-to-left preview
                    // locale these lines align to the right edge.
                    OSText(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.empty_analysis_instructions),
                        fontSize = 18.sp,
                        lineHeight = 27.sp,
                        fontWeight = FontWeight.W400,
                        textAlign = TextAlign.Start
                    )

                }

            }

            // This Box is declared after the scrolling column, so it draws on top of it. Its align
            // call uses the outer Box's scope, which anchors the overlay to the screen's bottom
            // edge whatever the scroll position.
            Box(modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(Color.Transparent)
            ) {

                // The fade starts from neutral.m3, the body's background colour, and runs to
                // transparent. Text scrolling beneath the 110 dp strip therefore blends into the
                // background instead of being cut off at the button.
                FadingSurfaceToTransparent(
                    modifier = Modifier.height(110.dp),
                    fadeColor = LocalPalette.current.neutral.m3
                )

                // The button's text and click handler come entirely from
                // screenData.brandButtonData. It is stretched to full width inside gapL padding at
                // the bottom of the overlay.
                BrandButton(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(Margins.gapL)
                        .fillMaxWidth(),
                    mainButtonData = screenData.brandButtonData
                )
            }
            Spacer(modifier = Modifier.height(100.dp))
        }
    }
}


/**
 * The two previews render a right-to-left Hebrew locale and the light theme, so both alignment
 * directions can be checked.
 */
@Preview(locale = "iw", showBackground = true)
@Preview(showBackground = true, uiMode = UI_MODE_NIGHT_NO)
@Composable
fun EmptyAnalysisScreenPreview() {
    PreviewTheme {
        EmptyAnalysisScreen(
            screenData = EmptyAnalysisScreenData(
                timeStamp = Date(),
                title = stringResource(R.string.steps_measured, stringResource(R.string.no)),
                steps = null,
                brandButtonData = BrandButtonData(
                    text = TextData(text = "Continue", fontSize = 24.sp, fontWeight = FontWeight.W600),
                    onClick = {}
                )
            )
        )
    }
}
