/*
 * Turns a string holding a destination's fully qualified class name back into the matching
 * destination value, so a route passed around as text can be resolved to a UIktDestination. The
 * single extension compares the receiver with each listed class's qualifiedName in order and
 * returns the value of the first match. Recording, pre-record, post-summary and error screens are
 * all resolved by the same when expression. Any other string, including an empty one, yields null,
 * so callers must handle that result.
 */
package co.quaneno.android.uikit.utils

import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorConnectivityDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorCurvyDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGeneralDestination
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

/**
 * Only the full package-qualified name matches, so a destination with no branch here falls through
 * to null and cannot be resolved from text.
 */
fun String.toUiKitNavigation(): UIktDestination? {
    // Branches are tested top to bottom, but every listed class has a distinct qualified name, so
    // at most one branch can match and their order does not change the result.
    return when (this) {
        // Example:
        // "co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordingDestination"
        // matches this branch and returns RecordingDestination, while the simple name
        // "RecordingDestination" matches nothing and gives null.
        RecordingDestination::class.qualifiedName -> RecordingDestination
        RecordEndDestination::class.qualifiedName -> RecordEndDestination
        StartRecordDestination::class.qualifiedName -> StartRecordDestination
        SoundInstructionsDestination::class.qualifiedName -> SoundInstructionsDestination
        SelectWalkDurationDestination::class.qualifiedName -> SelectWalkDurationDestination
        HallwayDistanceDestination::class.qualifiedName -> HallwayDistanceDestination
        // The error destinations share one package but each has its own class name, so similar
        // ones such as ErrorStaticWalkDestination and ErrorWalkShortDestination resolve to
        // different values.
        ErrorStaticWalkDestination::class.qualifiedName -> ErrorStaticWalkDestination
        ErrorStaticTugDestination::class.qualifiedName -> ErrorStaticTugDestination
        ErrorStaticStsDestination::class.qualifiedName -> ErrorStaticStsDestination
        ErrorStaticRomDestination::class.qualifiedName -> ErrorStaticRomDestination
        ErrorWalkShortDestination::class.qualifiedName -> ErrorWalkShortDestination
        ErrorTugShortDestination::class.qualifiedName -> ErrorTugShortDestination
        ErrorStsShortDestination::class.qualifiedName -> ErrorStsShortDestination
        ErrorWalkPositionDestination::class.qualifiedName -> ErrorWalkPositionDestination
        ErrorTugPositionDestination::class.qualifiedName -> ErrorTugPositionDestination
        ErrorStsPositionDestination::class.qualifiedName -> ErrorStsPositionDestination
        // CustomTagsDestination comes from the pre-record package even though it sits among the
        // error branches; where it appears has no effect on matching.
        CustomTagsDestination::class.qualifiedName -> CustomTagsDestination
        ErrorServerIssueDestination::class.qualifiedName -> ErrorServerIssueDestination
        ErrorGeneralDestination::class.qualifiedName -> ErrorGeneralDestination
        ErrorConnectivityDestination::class.qualifiedName -> ErrorConnectivityDestination
        ErrorTimeOutDestination::class.qualifiedName -> ErrorTimeOutDestination
        ErrorCurvyDestination::class.qualifiedName -> ErrorCurvyDestination
        ErrorWalkNonRepetitiveDestination::class.qualifiedName -> ErrorWalkNonRepetitiveDestination
        // The post-summary destinations are the last branches that match; any string not caught by
        // this point falls into the null branch.
        NoSummaryNoticeDestination::class.qualifiedName -> NoSummaryNoticeDestination
        EmptyAnalysisWithStepsDestination::class.qualifiedName -> EmptyAnalysisWithStepsDestination
        else -> null
    }
}
