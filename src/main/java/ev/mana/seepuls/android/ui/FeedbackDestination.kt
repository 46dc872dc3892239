/*
 * Hosts the feedback screen with a back callback that pops this destination.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ev.mana.seepuls.android.ui.screens.FeedbackScreen

@Composable
fun AnimatedContentScope.FeedbackDestination(nav: NavHostController) {
    // Back ignores popBackStack's result, which is false when nothing is popped.
    FeedbackScreen(onBack = { nav.popBackStack() })
}
