/*
 * Shows the shared appearance screen on the container's theme store. Changes made there reach
 * every collector of that store's mode and variant flows.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ev.mana.seepuls.android.di.AppContainer
import ev.mana.ui.ManaAppearanceScreen

@Composable
fun AnimatedContentScope.AppearanceDestination(
    container: AppContainer,
    nav: NavHostController,
) {
    // Passes the container's theme store rather than building one; back pops this destination off
    // the stack.
    ManaAppearanceScreen(
        themeStore = container.themeStore,
        onBack = { nav.popBackStack() },
    )
}
