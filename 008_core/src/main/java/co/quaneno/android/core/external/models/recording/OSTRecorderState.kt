/*
 * Enumerates four recorder states; @Keep stops code shrinking from removing or renaming them.
 */
package co.quaneno.android.core.external.models.recording

import androidx.annotation.Keep

@Keep
enum class OSTRecorderState {
    INITIALIZED,
    RECORDING,
    FINALIZING,
    DONE
}
