/*
 * The recorder's states; @Keep stops code shrinking from removing or renaming these constants.
 */
package co.quaneno.android.core.motionLab

import androidx.annotation.Keep

@Keep
enum class OSTRecorderState {
    INITIALIZED,
    RECORDING,
    STOPPED,
    ERROR,
}
