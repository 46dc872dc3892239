/*
 * Serializable record of a saved event favorite with display details.
 */
package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

/**
 * Kind defaults to "event" and the image and venue fields to null, so input may omit them.
 */
@Serializable
data class EventFavoriteWire(
    val kind: String = "event",
    val slug: String,
    val savedAt: String,
    val title: String,
    val startsAt: String,
    val imageUrl: String? = null,
    val venueName: String? = null,
    val venueSlug: String? = null,
    val venueCity: String? = null,
)
