/*
 * Describes what each care log tab can show. The base interface has Loading, Empty and Data; the
 * in-app and background tabs add their own Content types by extending it, so a screen matches
 * every state against one type. noticeCards and infoData default to empty and null and are
 * overridden only by the states that carry them.
 */
package co.quaneno.android.uikit.features.carlog.models

import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

/** What one tab of the care log shows; the notice cards and info sheet go with it. */
interface CarLogScreenState {
    /**
     * Overridden by Empty and InAppScreenState.Content; every other state shows no cards.
     */
    val noticeCards: List<NoticeCardData> get() = emptyList()
    /**
     * Only BackgroundScreenState.Content overrides this.
     */
    val infoData: InfoData? get() = null

    data object Loading : CarLogScreenState

    data class Empty(
        val title: TextData,
        val subtitle: TextData? = null,
        val iconData: IconData,
        val buttonData: BrandButtonData? = null,
        override val noticeCards: List<NoticeCardData> = emptyList(),
    ) : CarLogScreenState

    /**
     * Carries preview log entries.
     */
    data class Data(val items: List<CarLogUIModel>) : CarLogScreenState
}

interface InAppScreenState : CarLogScreenState {
    data class Content(
        val carLogItems: List<CarLogItemData>,
        override val noticeCards: List<NoticeCardData> = emptyList(),
    ) : InAppScreenState
}

interface BackgroundScreenState : CarLogScreenState {
    /**
     * Keys are month labels in the order CareLogViewModel groups them; each value holds that
     * month's days.
     */
    data class Content(
        val backgroundRecords: Map<String, List<BackgroundLogItemData>>,
        override val infoData: InfoData? = null,
    ) : BackgroundScreenState
}
