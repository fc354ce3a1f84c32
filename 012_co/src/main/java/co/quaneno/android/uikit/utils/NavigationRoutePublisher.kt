/*
 * Reports the current navigation route to a callback from composition, following the back stack's
 * top entry as it changes.
 */
package co.quaneno.android.uikit.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState

@Composable
fun NavigationRoutePublisher(navController: NavController, onRouteChanged: (String?) -> Unit) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // Keying the effect on the route fires the callback once per distinct route, including null
    // for an empty back stack, not on every recomposition.
    LaunchedEffect(currentRoute) {
        onRouteChanged(currentRoute)
    }
}
