/*
 * Room database over the venue and event favorites tables at schema version 1, with the schema
 * exported; dao() returns their shared access object.
 */
package ev.mana.seepuls.android.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        FollowedVenueEntity::class,
        FavoriteEventEntity::class,
    ],
    version = 1,
    exportSchema = true,
)
public abstract class FavoritesDatabase : RoomDatabase() {
    public abstract fun dao(): FavoritesDao
}
