/*
 * Builder block for popUpTo that also pops the target destination itself.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.navigation.PopUpToBuilder

internal object NavigateToStart : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
