/*
 * Converts a nullable integer code into an OSTAnalysisError, with codes 1 to 9 each picking one
 * case.
 */
package co.quaneno.android.core.external.models.recording

import co.quaneno.android.core.motionLab.OSTAnalysisError

fun Int?.toAnalysisError() =
    when (this) {
        1 -> OSTAnalysisError.Static
        2 -> OSTAnalysisError.Short
        3 -> OSTAnalysisError.Position
        4 -> OSTAnalysisError.Curvy
        // Code 5, null and any unlisted code such as 0 or 10 all give Other.
        5 -> OSTAnalysisError.Other
        6 -> OSTAnalysisError.StairsFlat
        7 -> OSTAnalysisError.NotAccordingToDefinition
        8 -> OSTAnalysisError.NonRepetitiveMovement
        9 -> OSTAnalysisError.WrongDuration
        else -> OSTAnalysisError.Other
    }
