package ev.mana.seepuls.android.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Locally saved record of a venue the user follows.
 */
@Entity(tableName = "followed_venue")
data class FollowedVenueEntity(
    @PrimaryKey val slug: String,
    val name: String,
    val city: String? = null,
    val category: String? = null,
    val countryCode: String = "",
    val savedAtEpochMs: Long,
)
