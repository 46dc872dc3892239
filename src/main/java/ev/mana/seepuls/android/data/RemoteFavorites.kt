/*
 * Serializable event and venue lists; an absent list decodes as empty.
 */
package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

@Serializable data class RemoteFavorites(
    val events: List<RemoteEvent> = emptyList(),
    val venues: List<RemoteVenue> = emptyList(),
)
