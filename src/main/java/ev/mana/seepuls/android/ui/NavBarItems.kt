/*
 * Switches between bottom-bar tabs while keeping one saved state per tab.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** One bottom-bar item per [Dest]; the one whose route is showing is selected. */
@Composable
fun RowScope.NavBarItems(currentRoute: String?, nav: NavHostController) {
    // Items appear in Dest's declaration order.
    Dest.entries.forEach { d ->
        NavigationBarItem(
            selected = currentRoute == d.route,
            onClick = {
                nav.navigate(d.route) {
                    // Pops back to the events entry and saves the state of what is popped, so the
                    // stack holds at most the events entry plus one tab.
                    popUpTo(Dest.EVENTS.route) { saveState = true }
                    // Tapping the tab that is already shown does not push a second copy.
                    launchSingleTop = true
                    // Brings back the state that was saved when this tab was last left.
                    restoreState = true
                }
            },
            icon = { Icon(d.icon, contentDescription = null) },
            label = { Text(d.label) },
        )
    }
}
