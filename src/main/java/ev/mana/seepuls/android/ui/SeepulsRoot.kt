package ev.mana.seepuls.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ev.mana.seepuls.android.SeepulsApp
import ev.mana.seepuls.android.ui.screens.SeepulsOnboarding
import ev.mana.ui.ManaAccountAvatarButton
import ev.mana.ui.ManaNavHost
import kotlinx.coroutines.launch

/**
 * Bottom-nav root for Seepuls (Events / Venues / Map / Favorites).
 *
 * Shows the first-run onboarding until it has been marked as seen, then a
 * Scaffold with the bottom navigation bar and the NavHost.
 */
@Composable
fun SeepulsRoot() {
    // Created before the early return, so the same controller is kept when onboarding gives way to
    // the tabs.
    val nav = rememberNavController()
    val context = LocalContext.current
    // Throws ClassCastException if the application class is not SeepulsApp.
    val container = (context.applicationContext as SeepulsApp).container
    // First-run welcome chooser. Starts as "seen" so returning users don't
    // get the onboarding flashed before the stored value arrives.
    val seen by container.onboarding.seen.collectAsState(initial = true)
    if (!seen) {
        val scope = rememberCoroutineScope()
        SeepulsOnboarding(
            onDone = {
                scope.launch {
                    // The onboarding only leaves once the seen flow emits true after this call.
                    container.onboarding.markSeen()
                }
            },
        )
        // Returning here skips the Scaffold and NavHost entirely, so no tab screen is composed
        // until onboarding is marked as seen.
        return
    }
    val auth = container.auth
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    // A null route, before the first entry exists, and detail routes like "event/{slug}" match no
    // Dest route, so both hide the bar and the avatar.
    val isTopLevel = Dest.entries.any { it.route == route }
    // Top-right avatar is a floating overlay rather than a top bar action.
    // It is only shown on the top-level tab routes, not on detail routes.
    Scaffold(
        bottomBar = {
            if (isTopLevel) {
                NavigationBar {
                    NavBarItems(currentRoute = route, nav = nav)
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            ManaNavHost(
                navController = nav,
                startDestination = Dest.EVENTS.route,
                builder = {
                    composable(Dest.EVENTS.route) { EventsDestination(nav = nav) }
                    composable(Dest.VENUES.route) { VenuesDestination(nav = nav) }
                    composable(Dest.MAP.route) { MapDestination(nav = nav) }
                    composable(Dest.FAVORITES.route) { FavoritesDestination(nav) }
                    composable("account") { AccountDestination(nav = nav) }
                    composable("aussehen") { AppearanceDestination(container = container, nav = nav) }
                    composable("account-manage") { AccountManageDestination(nav = nav) }
                    composable("feedback") { FeedbackDestination(nav = nav) }
                    composable("about") { AboutDestination(nav = nav) }
                    composable("event/{slug}") { EventDetailDestination(nav = nav) }
                    composable("venue/{slug}") { VenueDetailDestination(nav = nav) }
                },
            )
            // Declared after the NavHost in the same Box, so it is drawn above the screen content.
            if (isTopLevel) {
                ManaAccountAvatarButton(
                    auth = auth,
                    avatarStore = container.avatarStore,
                    onClick = { nav.navigate("account") },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 8.dp, end = 12.dp),
                    size = 44.dp,
                )
            }
        }
    }
}
