/*
 * Parcelable pairing of a walk flow screen with its next screen.
 */
package co.quaneno.android.uikit.navigation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WalkFlowScreen(val screenType: WalkFlowScreensType, val next: WalkFlowScreensType) :
    Parcelable
