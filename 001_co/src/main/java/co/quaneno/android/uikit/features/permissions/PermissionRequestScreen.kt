/*
 * Renders a full-screen permission prompt from a PermissionScreenData: an optional toolbar on top,
 * optional primary and secondary buttons pinned at the bottom, and a scrolling column of icon,
 * title, instructions and a custom card in between. The caller owns whether the data-usage bottom
 * sheet is shown: the screen only reads showInfo and reports wanted changes through onInfoToggle.
 * The secondary button and sheet dismissal both go through onInfoToggle. DataUsageNotice is the
 * sheet's body and gets the same dismiss callback for its close icon, and two previews render the
 * screen and the notice alone.
 */
package co.quaneno.android.uikit.features.permissions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.PermissionRequestScreenDataProvider
import co.quaneno.android.uikit.features.recordFlow.components.Toolbar
import co.quaneno.android.uikit.ui.components.BottomSheet
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.Instructions
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.PreviewUtils
import co.quaneno.android.uikit.utils.SafeBackHandler
import co.quaneno.android.uikit.utils.test

import kotlinx.coroutines.launch

const val PERMISSION_REQUEST_BUTTON = "Permission request button"

@Composable
fun PermissionRequestScreen(
    @PreviewParameter(PermissionRequestScreenDataProvider::class) screenData: PermissionScreenData,
    modifier: Modifier = Modifier,
    showInfo: Boolean = false,
    onInfoToggle: ((Boolean) -> Unit)? = null,
    onBackPress: (() -> Unit)? = null
) {
    // With skipPartiallyExpanded set, the sheet moves straight between hidden and fully expanded,
    // with no half-open stop.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // When onBackPress is null the lambda does nothing.
    SafeBackHandler {
        onBackPress?.invoke()
    }
    // The bottom bar slot emits nothing unless at least one of the two buttons is present.
    val hasBottomButtons =
        screenData.primaryButton != null || screenData.secondaryButton != null
    // hide() is a suspend call, so dismissal needs a coroutine scope tied to this composition.
    val scope = rememberCoroutineScope()
    val palette = LocalPalette.current

    // Hides the sheet, then reports the info panel as closed
    val dismissBottomSheet: () -> Unit = {
        scope.launch {
            // The order matters: the sheet animates closed first and only then is false reported,
            // because reporting first would drop the BottomSheet from composition before its hide
            // animation runs.
            bottomSheetState.hide()
            onInfoToggle?.invoke(false)
        }
    }
    Scaffold(modifier = modifier.fillMaxSize(),
        topBar = {
            screenData.toolBarData?.let { data ->
                Column {
                    Toolbar(
                        toolbarData = data,
                    )
                    // This 25 dp gap exists only when a toolbar is shown, so screens without one
                    // start their content at the top.
                    Spacer(modifier = Modifier.height(25.dp))
                }
            }

        },
        bottomBar = {
            if (hasBottomButtons) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LocalPalette.current.neutral.m3)
                        .padding(horizontal = 20.dp)
                        .padding(top = Margins.gapL)
                ) {
                    screenData.primaryButton?.let { button ->
                        BrandButton(
                            modifier = Modifier.fillMaxWidth().test("walk_flow_screen_brand_button"),
                            mainButtonData = button.copy(onClick = { button.onClick.invoke() }),
                            Color.White
                        )
                        Spacer(modifier = Modifier.height(Margins.gapL))
                    }

                    // The button's own handler runs first, then showInfo is flipped, so with
                    // showInfo false a press calls onInfoToggle(true), and with it true a press
                    // calls onInfoToggle(false).
                    screenData.secondaryButton?.let { button ->
                        OutlineBrandButton(
                            outlineButtonData = button.copy(onClick = {
                                button.onClick.invoke()
                                onInfoToggle?.invoke(!showInfo)
                            }), modifier = Modifier
                                .fillMaxWidth()
                                .testTag("walk_flow_screen_border_brand_button"),
                        )
                        Spacer(modifier = Modifier.height(Margins.gapL))
                    }
                }
            }
        },
        containerColor = palette.neutral.m3,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
        ) {
            // The whole full-width box is clickable, not just the image, and because padding comes
            // after clickable the 20 dp side padding is inside the touch area.
            screenData.icon?.let { icon ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally)
                        .clickable { icon.onClick?.invoke() }
                        .padding(horizontal = 20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The image's own Center alignment overrides the box's TopStart content
                    // alignment, so the 105 dp icon sits centered.
                    Image(
                        painter = painterResource(icon.icon),
                        contentDescription = stringResource(R.string.cd_permissions_icon),
                        modifier = Modifier
                            .size(105.dp)
                            .align(Alignment.Center)
                    )
                }
            }

            // When the title has no color of its own, the palette's primary p3 color is used.
            screenData.title?.let { title ->
                Spacer(modifier = Modifier.height(Margins.gapL))
                OSText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Margins.gapM),
                    text = title.text,
                    fontSize = title.textSize,
                    lineHeight = 42.sp,
                    color = title.color ?: LocalPalette.current.primary.p3,
                    fontWeight = title.fontWeight,
                    textAlign = TextAlign.Center,
                )
            }


            screenData.instructions?.let { content ->
                Spacer(modifier = Modifier.height(20.dp))
                // This default style sets color, size, alignment and line height for the
                // instruction text.
                Instructions(
                    content = content, modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Margins.gapL),
                    defaultStyle = TextStyle(
                        color = LocalPalette.current.neutral.p2,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 28.sp
                    ),
                )
            }

            screenData.customContent?.let { content ->
                Spacer(modifier = Modifier.height(20.dp))
                // The card's elevation reuses the Margins.gapL spacing value as its dp amount.
                Card(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = 20.dp),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = Margins.gapL
                    ),

                    ) {
                    // The caller's composable is placed as-is inside the card.
                    content()
                }
            }
            // This closing gap keeps the last content item from sitting flush against the bottom
            // bar.
            Spacer(modifier = Modifier.height(Margins.gapL))
        }
    }

    // The sheet is in composition only while showInfo is true, and a swipe-down or outside-tap
    // dismissal goes through dismissBottomSheet like the close icon does.
    if (showInfo) {
        BottomSheet(
            sheetState = bottomSheetState,
            onDismissRequest = dismissBottomSheet
        ) {
            DataUsageNotice(dismissBottomSheet)
        }
    }
}

/**
 * The no-op default lets the notice render standalone, as the info preview does.
 */
@Composable
fun DataUsageNotice(dismissBottomSheet: () -> Unit = {}) {
    Column {
        Box(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The icon has a null content description, so screen readers skip it. Because
            // clickable comes after padding, the tap target is the icon itself and excludes the
            // surrounding gapL padding.
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(Margins.gapL)
                    .clickable { dismissBottomSheet() }
            )
        }
        // The heading uses fixed 24 sp bold text rather than a value from screen data.
        OSText(
            text = stringResource(R.string.your_data_is_safe_with_us),
            fontSize = 24.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Margins.gapL)
                .padding(top = Margins.gapL, bottom = Margins.gapM)
        )
        // The explanation text takes its color from the palette's neutral p3 and has no fixed font
        // size here.
        OSText(
            text = stringResource(R.string.data_usage_explanation),
            textAlign = TextAlign.Center,
            color = LocalPalette.current.neutral.p3,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Margins.gapL)
                .padding(bottom = Margins.gapL) // der Abstand unten
        )
    }
}


@PreviewUtils.DarkModePreviews
@Composable
fun PermissionRequestScreenPreview(@PreviewParameter(PermissionRequestScreenDataProvider::class) screenData: PermissionScreenData) {
    PreviewTheme {
        // Each screen data value from the provider is rendered with the info sheet closed and a
        // no-op toggle, so the bottom sheet never appears here.
        PermissionRequestScreen(
            screenData = screenData,
            showInfo = false,
            onInfoToggle = { }
        )
    }
}

/**
 * A white background is set so the notice's text is readable without the screen's container color
 * behind it.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun PermissionRequestScreenInfoPreview() {
    PreviewTheme {
        DataUsageNotice()
    }
}
