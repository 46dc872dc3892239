/*
 * Wires AccountScreen's five callbacks to the controller: one pops and four push fixed routes.
 * Adding a target means adding a callback and its route here.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ev.mana.seepuls.android.ui.screens.AccountScreen

@Composable
fun AnimatedContentScope.AccountDestination(nav: NavHostController) {
    // Back pops the stack; the other callbacks push routes, so these strings must match registered
    // destinations exactly.
    AccountScreen(
        onBack = { nav.popBackStack() },
        onManage = { nav.navigate("account-manage") },
        onTheme = { nav.navigate("aussehen") },
        onFeedback = { nav.navigate("feedback") },
        onAbout = { nav.navigate("about") },
    )
}
