package co.quaneno.android.uikit.features.recordFlow.screensData

/** The banner a summary shows over a partial or minimal analysis; the info sheet explains it further. */
data class AnalysisBannerData(
    val title: TextData? = null,
    val message: TextData,
    val infoSheetData: InfoBottomSheetData? = null,
    val actionButtonData: OutlineBrandButtonData? = null,
)
