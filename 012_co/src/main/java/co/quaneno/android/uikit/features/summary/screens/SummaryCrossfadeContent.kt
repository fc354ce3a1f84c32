/*
 * Draws a full-width 60dp toolbar strip that crossfades whenever the toolbar data changes. Over
 * the toolbar it places a small main-parameter circle whose opacity follows a collapse progress
 * owned by the caller. Reading that state inside the composition means the circle's alpha updates
 * as the caller changes the value. The circle is drawn with the font scale pinned to 1, so sp
 * sizes inside it ignore the system font setting.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.utils.test

/**
 * The caller's modifier is chained after the fixed width, 60dp height, background and test tag, so
 * it is applied on top of these rather than replacing them.
 */
@Composable private fun SummaryCrossfadeContent(
    toolBarData: ToolBarData,
    modifier: Modifier,
    mainParamItem: MainParamItem?,
    collapseProgress: MutableFloatState,
) {
    // Crossfade keys on toolBarData, and the content must use data, not toolBarData, so the
    // outgoing layer keeps showing the old toolbar while it fades out.
    Crossfade(toolBarData, label = "toolbar") { data ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(LocalPalette.current.neutral.m3_0d7)
                .test("toolbar")
                .then(modifier),
            contentAlignment = Alignment.TopStart,
        ) {
            Toolbar(toolBarData = data)
            // Small circle fades in with the collapse progress, only when there is a main value
            mainParamItem
                ?.takeIf { it.mainParamValue != null }
                ?.let { item ->
                    CompositionLocalProvider(
                        LocalDensity provides Density(
                            density = LocalDensity.current.density,
                            fontScale = 1.0f,
                        ),
                    ) {
                        // The alpha is collapseProgress.value unchanged: 0 hides the circle, 1
                        // shows it fully and 0.5 gives half opacity. A null item or a null
                        // mainParamValue skips the circle.
                        SmallMainParamCircle(
                            Modifier
                                .align(Alignment.CenterStart)
                                .padding(start = 40.dp)
                                .alpha(collapseProgress.value),
                            item,
                        )
                    }
                }
        }
    }
}
