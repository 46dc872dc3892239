package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

/**
 * Wire shape for a single event as received from the server.
 */
@Serializable
data class RemoteEvent(
    val slug: String,
    val savedAt: String? = null,
    val title: String,
    val startsAt: String,
    val imageUrl: String? = null,
    val venueName: String? = null,
    val venueSlug: String? = null,
    val venueCity: String? = null,
)
