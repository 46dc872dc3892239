/*
 * Holds the list, map and detail destinations. List screens push "event/{slug}" or "venue/{slug}"
 * routes, and the detail destinations read that slug back from the back-stack entry through
 * routeSlug.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ev.mana.seepuls.android.ui.screens.EventDetailScreen
import ev.mana.seepuls.android.ui.screens.EventsScreen
import ev.mana.seepuls.android.ui.screens.MapScreen
import ev.mana.seepuls.android.ui.screens.VenueDetailScreen
import ev.mana.seepuls.android.ui.screens.VenuesScreen

@Composable
fun AnimatedContentScope.EventsDestination(nav: NavHostController) {
    // The slug goes into the route unencoded.
    EventsScreen(onOpenEvent = { slug -> nav.navigate("event/$slug") })
}

@Composable
fun AnimatedContentScope.VenuesDestination(nav: NavHostController) {
    VenuesScreen(onOpenVenue = { slug -> nav.navigate("venue/$slug") })
}

@Composable
fun AnimatedContentScope.MapDestination(nav: NavHostController) {
    // Map pins open the same venue route as the venue list.
    MapScreen(onOpenVenue = { slug -> nav.navigate("venue/$slug") })
}

@Composable
fun AnimatedContentScope.EventDetailDestination(nav: NavHostController) {
    // If the entry has no slug argument, the slug passed on is empty.
    EventDetailScreen(slug = routeSlug(nav), onBack = { nav.popBackStack() })
}

@Composable
fun AnimatedContentScope.VenueDetailDestination(nav: NavHostController) {
    VenueDetailScreen(slug = routeSlug(nav), onBack = { nav.popBackStack() })
}

/** The {slug} of the entry on top when the destination first shows, kept while it animates out. */
@Composable
private fun routeSlug(nav: NavHostController): String =
    remember { nav.currentBackStackEntry?.arguments?.getString("slug").orEmpty() }
