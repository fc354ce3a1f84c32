/*
 * Defines Compose preview annotations that render an annotated composable in the IDE on fixed
 * device profiles, taking names and device specs from the nested constants object.
 */
package co.quaneno.android.uikit.utils

import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

object PreviewUtils {

    /**
     * A single preview on the built-in Pixel 4 profile, with a background drawn behind the
     * content.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Preview(
        name = Const.PIXEL_4,
        showBackground = true, device = Devices.PIXEL_4,
    )
    annotation class PreviewPixel4

    @Retention(AnnotationRetention.RUNTIME)
    @Preview(name = "Pixel XL", showBackground = true, device = Devices.PIXEL_XL)
    annotation class PreviewPixelXL

    /**
     * Stacks four previews, so one annotated composable renders once per custom spec below; adding
     * a profile means adding a Preview entry here and its constants.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Preview.Container(
        [Preview(
            name = Const.PIXEL_4,
            showBackground = true,
            device = Const.PIXEL_DEVICE_SPEC
        ), Preview(
            name = Const.DEVICE_S22,
            showBackground = true,
            device = Const.S22_DEVICE_SPEC
        ), Preview(
            name = Const.GALAXY_NOTE,
            showBackground = true,
            device = Const.NOTE20_DEVICE_SPEC
        ), Preview(
            name = Const.ONEPLUS9,
            showBackground = true,
            device = Const.ONEPLUS9_DEVICE_SPEC
        )],
    )
    annotation class DevicePreviews

    /**
     * These must be compile-time constants because annotation arguments accept only constants.
     */
    object Const {
        const val PIXEL_4 = "Pixel 4"
        const val DEVICE_S22 = "Samsung S22"
        /**
         * Each spec gives width and height in dp plus dpi in the preview tooling's spec syntax,
         * e.g. 360 by 800 dp at 431 dpi.
         */
        const val S22_DEVICE_SPEC = "spec: shape=Normal, width=360, height=800, unit=dp, dpi=431"
        const val PIXEL_DEVICE_SPEC = "spec: shape=Normal, width=411, height=891, unit=dp, dpi=420"
        const val GALAXY_NOTE = "Samsung Galaxy Note 20"
        const val NOTE20_DEVICE_SPEC = "spec: shape=Normal, width=384, height=854, unit=dp, dpi=450"
        const val ONEPLUS9 = "OnePlus 9"
        const val ONEPLUS9_DEVICE_SPEC = "spec: shape=Normal, width=411, height=915, unit=dp, dpi=430"
    }
}
