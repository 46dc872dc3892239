package ev.mana.seepuls.android.data

/**
 * Locally saved record of a venue the user follows.
 */
data class FollowedVenueEntity(
    val slug: String,
    val name: String,
    val city: String? = null,
    val category: String? = null,
    val countryCode: String = "",
    val savedAtEpochMs: Long,
)
