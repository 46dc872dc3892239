/*
 * Hosts the screen of the "account-manage" route, which gets only a back callback from the
 * controller.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ev.mana.seepuls.android.ui.screens.AccountManageScreen

@Composable
fun AnimatedContentScope.AccountManageDestination(nav: NavHostController) {
    // Back only pops the stack; no route is pushed from here.
    AccountManageScreen(onBack = { nav.popBackStack() })
}
