/*
 * Needs an AnimatedContentScope receiver, which a navigation graph's composable block provides,
 * and uses the controller only for going back.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ev.mana.seepuls.android.ui.screens.AboutScreen

@Composable
fun AnimatedContentScope.AboutDestination(nav: NavHostController) {
    // Back is the only exit; it pops this destination.
    AboutScreen(onBack = { nav.popBackStack() })
}
