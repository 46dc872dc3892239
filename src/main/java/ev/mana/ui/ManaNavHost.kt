package ev.mana.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

/** The NavHost of the Mana apps. */
@Composable
fun ManaNavHost(navController: NavHostController, startDestination: String, builder: NavGraphBuilder.() -> Unit) {
    NavHost(navController = navController, startDestination = startDestination, builder = builder)
}
