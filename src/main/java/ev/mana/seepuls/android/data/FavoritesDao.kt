/*
 * Room access to two tables, followed venues and favorite events. List and slug queries return
 * Flows that emit again when their table changes. Upserts, deletes and counts are one-shot
 * suspending calls matched by slug.
 */
package ev.mana.seepuls.android.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
public interface FavoritesDao {
    @Query("SELECT * FROM followed_venue ORDER BY savedAtEpochMs DESC")
    public fun venues(): Flow<List<FollowedVenueEntity>>

    @Query("SELECT slug FROM followed_venue")
    public fun venueSlugs(): Flow<List<String>>

    /**
     * Events are listed soonest start first, while venues are listed most recently saved first.
     */
    @Query("SELECT * FROM favorite_event ORDER BY startsAtEpochMs ASC")
    public fun events(): Flow<List<FavoriteEventEntity>>

    @Query("SELECT slug FROM favorite_event")
    public fun eventSlugs(): Flow<List<String>>

    @Upsert
    public suspend fun upsertVenue(entity: FollowedVenueEntity)

    @Upsert
    public suspend fun upsertEvent(event: FavoriteEventEntity)

    @Query("DELETE FROM followed_venue WHERE slug = :slug")
    public suspend fun deleteVenue(slug: String)

    @Query("DELETE FROM favorite_event WHERE slug = :slug")
    public suspend fun deleteEvent(slug: String)

    /**
     * Slug is this table's primary key, so the count is 0 or 1 and works as an is-saved check.
     */
    @Query("SELECT COUNT(*) FROM favorite_event WHERE slug = :slug")
    public suspend fun eventCount(slug: String): Int

    @Query("SELECT COUNT(*) FROM followed_venue WHERE slug = :slug")
    public suspend fun venueCount(slug: String): Int
}
