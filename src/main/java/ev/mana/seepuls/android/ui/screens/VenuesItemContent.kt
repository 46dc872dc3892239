/*
 * Renders one row of a venue list: it picks the venue at index i, shows it as followed when its
 * slug is in the following set, and wires taps to open it or to toggle following.
 */
package ev.mana.seepuls.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import ev.mana.seepuls.android.data.FavoritesStore
import ev.mana.seepuls.android.data.Venue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VenuesItemContent(
    private val items: List<Venue>,
    private val onOpen: (Venue) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val favorites: FavoritesStore,
    private val following: State<Set<String>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws.
        val venue = items[i]
        // Following toggles are launched on coroutineScope instead of running inside the click
        // handler.
        VenueCard(
            venue = venue,
            following = following.value.contains(venue.slug),
            onOpen = {
                onOpen(venue)
            },
            onToggleFollow = {
                coroutineScope.launch { favorites.toggleFollow(venue) }
            },
        )
    }
}
