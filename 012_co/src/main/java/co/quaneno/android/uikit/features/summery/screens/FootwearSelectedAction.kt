/*
 * Stores a chosen Footwear in the caller-held footwearState and pops the back stack, handing the
 * choice back to the previous screen.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.features.tagging.models.Footwear

class FootwearSelectedAction(private val navigator: NavHostController, private val footwearState: MutableState<Footwear>): (Footwear) -> Unit {
    override fun invoke(usersFootwear: Footwear) {
        footwearState.value = usersFootwear
        navigator.popBackStack()
    }
}
