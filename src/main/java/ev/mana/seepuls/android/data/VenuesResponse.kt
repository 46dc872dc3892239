/*
 * Serializable venue list payload; if the count or venues keys are missing, decoding gives zero
 * and an empty list.
 */
package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

@Serializable
data class VenuesResponse(
    val count: Int = 0,
    val venues: List<Venue> = emptyList(),
)
