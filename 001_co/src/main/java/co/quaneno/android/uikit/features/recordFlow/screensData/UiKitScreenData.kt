/*
 * Gathers the parts of a generic UI kit screen, each optional and null by default. playAudio holds
 * a raw resource id, as its @RawRes annotation marks.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.annotation.RawRes

data class UiKitScreenData(
    val noteBanner: NoteBannerData? = null,
    val icon: IconData? = null,
    val title: TextData? = null,
    val subtitle: TextData? = null,
    val volumeSlider: VolumeSliderData? = null,
    val mainButton: MainButtonData? = null,
    val selectionList: SelectionListData? = null,
    val primaryButton: BrandButtonData? = null,
    val secondaryButton: OutlineBrandButtonData? = null,
    @RawRes val playAudio: Int? = null,
)
