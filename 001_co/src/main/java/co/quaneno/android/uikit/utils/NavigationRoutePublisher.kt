/*
 * Reports the current back-stack destination route to a callback whenever it changes, passing null
 * when there is no entry or route.
 */
package co.quaneno.android.uikit.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState

@Composable
internal fun NavigationRoutePublisher(navController: NavController, onRouteChanged: (String?) -> Unit) {
    val currentEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentEntry
        ?.destination
        ?.route

    // Keyed on the route, so recomposition alone does not re-send it.
    LaunchedEffect(currentRoute) {
        onRouteChanged(currentRoute)
    }
}
