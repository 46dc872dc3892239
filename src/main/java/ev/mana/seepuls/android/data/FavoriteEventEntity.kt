/*
 * Room row for one saved event, keyed by slug so that saving the same event again replaces it;
 * both times are epoch milliseconds.
 */
package ev.mana.seepuls.android.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite_event")
public data class FavoriteEventEntity(
    @PrimaryKey val slug: String,
    val title: String,
    val startsAtEpochMs: Long,
    val imageUrl: String? = null,
    val venueName: String? = null,
    val venueSlug: String? = null,
    val venueCity: String? = null,
    val savedAtEpochMs: Long,
)
