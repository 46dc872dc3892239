/*
 * Saved events and followed venues open the same event and venue routes as the main lists, using
 * their slug.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ev.mana.seepuls.android.ui.screens.FavoritesScreen

@Composable
fun AnimatedContentScope.FavoritesDestination(nav: NavHostController) {
    // Ids go raw into each route, which must match a registered graph destination.
    FavoritesScreen(
        onOpenEvent = { id -> nav.navigate("event/$id") },
        onOpenVenue = { id -> nav.navigate("venue/$id") },
    )
}
