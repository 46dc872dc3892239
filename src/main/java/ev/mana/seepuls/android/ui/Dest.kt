/*
 * Defines the four navigation destinations, each pairing a route string with a localized label
 * from SeepulsStrings and a filled Material icon.
 */
package ev.mana.seepuls.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Place
import androidx.compose.ui.graphics.vector.ImageVector

import ev.mana.seepuls.android.i18n.SeepulsStrings

/** Navigation destinations with their route, label and icon. */
enum class Dest(val route: String, val label: String, val icon: ImageVector) {
    /**
     * Labels are copied from SeepulsStrings when the enum initializes, so later changes there are
     * not reflected here.
     */
    EVENTS("events", SeepulsStrings.tabEvents, Icons.Filled.DateRange),
    VENUES("venues", SeepulsStrings.navPlaces, Icons.Filled.Place),
    MAP("map", SeepulsStrings.navMap, Icons.Filled.Map),
    FAVORITES("favorites", SeepulsStrings.tabSaved, Icons.Filled.Bookmark),
}
