package co.quaneno.android.core.motionLab

/** Where the upload and analysis of the last recording stand. */
sealed class OSTAnalyserState {
    data object Idle : OSTAnalyserState()
    data object Uploading : OSTAnalyserState()
    data object Analyzing : OSTAnalyserState()
    data object Analyzed : OSTAnalyserState()
    data class Failed(val throwable: Throwable, val error: OSTAnalyserError) : OSTAnalyserState()
}
