package co.quaneno.android.uikit.utils

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.motionLab.OSTMeasurementSystem

/** A BackHandler that does nothing where no back dispatcher is provided (previews, plain compositions). */
@Composable
fun SafeBackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    if (LocalOnBackPressedDispatcherOwner.current != null) BackHandler(enabled, onBack)
}

/** Mirrors the content horizontally in right-to-left layouts, e.g. for arrows. */
@Composable
fun Modifier.rtlMirror(): Modifier = if (LocalLayoutDirection.current == LayoutDirection.Rtl) scale(-1f, 1f) else this

/** Whether measurements show in imperial units, as set through the Motion Lab's setMeasurementUnits. */
fun CorePreferences.useImperialSystem(): Boolean = measurementsSystem == OSTMeasurementSystem.IMPERIAL.name
