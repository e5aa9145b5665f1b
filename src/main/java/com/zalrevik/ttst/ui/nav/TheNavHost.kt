/*
 * Hosts the app's navigation graph on the given controller, starting at the home route. Each
 * destination's route string registers its screen. Home gets a callback that navigates to the shua
 * route, while the shua screen is handed the controller directly.
 */
package com.zalrevik.ttst.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.zalrevik.ttst.ui.home.HomeScreen
import com.zalrevik.ttst.ui.shua.ShuaScreen

@Composable
fun TheNavHost(
    controller: NavHostController,
    modifier: Modifier = Modifier,
    ) {
    NavHost(
        navController = controller,
        startDestination = HomeDestination.route,
        modifier = modifier) {
        composable(HomeDestination.route) {
            HomeScreen(
                navToShua = {
                    controller.navigate(ShuaDestination.route)
                },
            )
        }
        composable(ShuaDestination.route) {
            ShuaScreen(
                navController = controller
            )
        }
    }
}
