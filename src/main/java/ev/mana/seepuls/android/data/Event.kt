/*
 * Models one serializable event, with its start and optional end read and written as ISO-8601
 * timestamps.
 */
package ev.mana.seepuls.android.data

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Decoding needs id, slug, title and startsAt; every other field may be absent and then becomes
 * null.
 */
@Serializable
data class Event(
    val id: String,
    val slug: String,
    val title: String,
    val description: String? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    val startsAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val endsAt: Instant? = null,
    val ticketUrl: String? = null,
    val imageUrl: String? = null,
    val sourceUrl: String? = null,
    val venue: Venue? = null,
)
