/*
 * Turns a class-name string back into one of the record flow's destination objects, covering the
 * pre-record, recording, post-summary, static-balance and error screens. Matching is one when
 * expression. It compares the string with each destination's Kotlin qualified name in turn and
 * falls back to null. A destination can only be reached from a string once it has its own branch
 * here, and the caller has to deal with the nullable result.
 */
package co.quaneno.android.uikit.utils

import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorConnectivityDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorCurvyDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGeneralDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGenericRecordingShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorServerIssueDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticRomDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticStsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticTugDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticWalkDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStsPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStsShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTimeOutDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTugPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTugShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkNonRepetitiveDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.EmptyAnalysisWithStepsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.NoSummaryNoticeDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.CustomTagsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.HallwayDistanceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SelectWalkDurationDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundInstructionsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.StartRecordDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordEndDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordingDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance.RecordingSavedDestination

/**
 * Maps a fully qualified class name back to its destination object. For example,
 * "co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.CustomTagsDestination"
 * gives CustomTagsDestination, while the simple name "CustomTagsDestination" matches nothing.
 */
internal fun String.toUiKitNavigation(): UIktDestination? =
    when(this) {
        // Each branch tests for exact, case-sensitive equality with the Kotlin qualifiedName. That
        // name joins nesting levels with dots, so for a nested object a JVM binary name from
        // Class.name, which uses a $ separator, would not match.
        CustomTagsDestination::class.qualifiedName -> CustomTagsDestination
        EmptyAnalysisWithStepsDestination::class.qualifiedName -> EmptyAnalysisWithStepsDestination
        ErrorConnectivityDestination::class.qualifiedName -> ErrorConnectivityDestination
        ErrorCurvyDestination::class.qualifiedName -> ErrorCurvyDestination
        ErrorGeneralDestination::class.qualifiedName -> ErrorGeneralDestination
        // Branches are tried from top to bottom and the first equal name wins. Every destination
        // has its own qualified name, so the order never changes the result, only how many
        // comparisons run before a hit.
        ErrorGenericRecordingShortDestination::class.qualifiedName -> ErrorGenericRecordingShortDestination
        ErrorServerIssueDestination::class.qualifiedName -> ErrorServerIssueDestination
        ErrorStaticStsDestination::class.qualifiedName -> ErrorStaticStsDestination
        ErrorStaticTugDestination::class.qualifiedName -> ErrorStaticTugDestination
        ErrorStaticWalkDestination::class.qualifiedName -> ErrorStaticWalkDestination
        ErrorStsPositionDestination::class.qualifiedName -> ErrorStsPositionDestination
        ErrorStsShortDestination::class.qualifiedName -> ErrorStsShortDestination
        ErrorTimeOutDestination::class.qualifiedName -> ErrorTimeOutDestination
        ErrorTugPositionDestination::class.qualifiedName -> ErrorTugPositionDestination
        ErrorTugShortDestination::class.qualifiedName -> ErrorTugShortDestination
        ErrorWalkNonRepetitiveDestination::class.qualifiedName -> ErrorWalkNonRepetitiveDestination
        ErrorWalkPositionDestination::class.qualifiedName -> ErrorWalkPositionDestination
        ErrorWalkShortDestination::class.qualifiedName -> ErrorWalkShortDestination
        // Renaming a destination or moving it to another package changes its qualified name. Any
        // string made from the old name then stops matching and yields null.
        NoSummaryNoticeDestination::class.qualifiedName -> NoSummaryNoticeDestination
        RecordEndDestination::class.qualifiedName -> RecordEndDestination
        RecordingDestination::class.qualifiedName -> RecordingDestination
        RecordingSavedDestination::class.qualifiedName -> RecordingSavedDestination
        SelectWalkDurationDestination::class.qualifiedName -> SelectWalkDurationDestination
        SoundInstructionsDestination::class.qualifiedName -> SoundInstructionsDestination
        StartRecordDestination::class.qualifiedName -> StartRecordDestination
        // These two sit outside the alphabetical run but behave like the others. A new destination
        // needs a line like these, mapping its own qualified name to its own object.
        ErrorStaticRomDestination::class.qualifiedName -> ErrorStaticRomDestination
        HallwayDistanceDestination::class.qualifiedName -> HallwayDistanceDestination

        else -> {
            // Reached after all 27 comparisons fail, for example for a simple name or an unknown
            // class, so the caller gets no destination.
            null
        }
    }
