/*
 * Serializable event list with a count; missing fields decode as zero or empty.
 */
package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

@Serializable
data class EventsResponse(
    val count: Int = 0,
    val events: List<Event> = emptyList(),
)
