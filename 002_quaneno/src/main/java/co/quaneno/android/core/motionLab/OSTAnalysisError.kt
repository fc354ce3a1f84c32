package co.quaneno.android.core.motionLab

/** Why the analysis rejected a recording; code is the server's error code. */
enum class OSTAnalysisError(val code: Int) {
    Static(1),
    Short(2),
    Position(3),
    Curvy(4),
    Other(5),
    StairsFlat(6),
    NotAccordingToDefinition(7),
    NonRepetitiveMovement(8),
    WrongDuration(9),
}

/** Null and unknown codes give Other. */
fun Int?.toAnalysisError(): OSTAnalysisError =
    OSTAnalysisError.entries.firstOrNull { it.code == this } ?: OSTAnalysisError.Other
