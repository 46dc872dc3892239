/*
 * Keeps favorite events and followed venues in a local DAO and mirrors each change to the
 * signed-in account. Toggles and removals write through the DAO first, then pass a server call to
 * push. push launches that call on the store's scope under a mutex, or clears the
 * last-merged-account marker when the user is signed out or the call fails. syncWithServer reads
 * that marker to choose between pulling from the server and fully merging the local rows, then
 * adopt rewrites the DAO to match the server's answer. The exposed flows reflect both paths.
 */
package ev.mana.seepuls.android.data

import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Local source of truth for favorites. The DAO tables are observed as Flows and mutations
 * write locally first, then push to the account via [FavoritesSyncClient].
 *
 * Signed-out: everything stays local. Signed-in: [syncWithServer] merges local favorites
 * into the account and adopts the server's result.
 */
class FavoritesStore(
    private val dao: FavoritesDao,
    private val auth: AuthClient? = null,
    private val sync: FavoritesSyncClient? = null,
    private val syncState: SyncStateStore? = null,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    val events: Flow<List<FavoriteEventEntity>> = dao.events()
    val venues: Flow<List<FollowedVenueEntity>> = dao.venues()
    /**
     * The set conversion collapses duplicate slugs, so callers get cheap membership checks for
     * saved events.
     */
    val eventSlugs: Flow<Set<String>> = dao.eventSlugs().map { it.toSet() }
    val venueSlugs: Flow<Set<String>> = dao.venueSlugs().map { it.toSet() }
    /**
     * Held only inside push, so pushes run one at a time; syncWithServer does not take it.
     */
    private val pushLock = Mutex()

    /**
     * Yields null when no auth client is given or the status is anything other than SignedIn.
     */
    private fun signedInEmail(): String? =
        (auth?.status?.value as? AuthStatus.SignedIn)?.email

    suspend fun toggleMerk(event: Event) {
        // The current row count decides the toggle. A stored slug is deleted (saved = false); a
        // missing one is inserted with savedAt set to now (saved = true). pushEvent uses the flag
        // to choose between upsert and remove.
        val saved = if (dao.eventCount(event.slug) > 0) {
            dao.deleteEvent(event.slug)
            false
        } else {
            dao.upsertEvent(
                FavoriteEventEntity(
                    slug = event.slug,
                    title = event.title,
                    startsAtEpochMs = event.startsAt.toEpochMilliseconds(),
                    imageUrl = event.imageUrl,
                    venueName = event.venue?.name,
                    venueSlug = event.venue?.slug,
                    venueCity = event.venue?.city,
                    savedAtEpochMs = Clock.System.now().toEpochMilliseconds(),
                ),
            )
            true
        }
        // Runs after the local write, so the DAO change stands whatever the server call does.
        pushEvent(event, saved)
    }

    suspend fun toggleFollow(venue: Venue) {
        // Same toggle rule as toggleMerk, keyed on the venue slug.
        val saved = if (dao.venueCount(venue.slug) > 0) {
            dao.deleteVenue(venue.slug)
            false
        } else {
            dao.upsertVenue(
                FollowedVenueEntity(
                    slug = venue.slug,
                    name = venue.name,
                    city = venue.city,
                    category = venue.category,
                    countryCode = venue.countryCode,
                    savedAtEpochMs = Clock.System.now().toEpochMilliseconds(),
                ),
            )
            true
        }
        pushVenue(venue, saved)
    }

    suspend fun removeEvent(slug: String) {
        dao.deleteEvent(slug)
        // Uses the same "event" kind string that pushEvent sends for an unsaved event.
        pushRemove("event", slug)
    }

    suspend fun removeVenue(slug: String) {
        dao.deleteVenue(slug)
        pushRemove("venue", slug)
    }

    /** Push one event change to the account. Fire-and-forget; never fails the local write. */
    private suspend fun pushEvent(event: Event, saved: Boolean) {
        // With no sync client nothing is pushed and the merge marker is left untouched.
        val sync = sync ?: return
        push {
            if (saved) {
                sync.upsertEvent(
                    EventFavoriteWire(
                        slug = event.slug,
                        savedAt = Clock.System.now().toString(),
                        title = event.title,
                        startsAt = event.startsAt.toString(),
                        imageUrl = event.imageUrl,
                        venueName = event.venue?.name,
                        venueSlug = event.venue?.slug,
                        venueCity = event.venue?.city,
                    ),
                )
            } else {
                sync.remove("event", event.slug)
            }
        }
    }

    private suspend fun pushVenue(venue: Venue, saved: Boolean) {
        val sync = sync ?: return
        push {
            if (saved) {
                sync.upsertVenue(
                    VenueFavoriteWire(
                        slug = venue.slug,
                        savedAt = Clock.System.now().toString(),
                        name = venue.name,
                        city = venue.city,
                        category = venue.category,
                        countryCode = venue.countryCode,
                    ),
                )
            } else {
                sync.remove("venue", venue.slug)
            }
        }
    }

    private suspend fun pushRemove(kind: String, slug: String) {
        val sync = sync ?: return
        // Removal by slug alone, since callers of removeEvent and removeVenue have no full model
        // to send.
        push { sync.remove(kind, slug) }
    }

    private suspend fun push(change: suspend () -> Unit) {
        // Changes made while signed out are not pushed. Forgetting the merged account makes the
        // next sync a full merge, which hands them on.
        if (signedInEmail() == null) {
            syncState?.setLastMergedAccount(null)
            return
        }
        // The push runs on the store's scope, so the caller returns once the local write is done.
        // Pushes take the lock in call order; a failed one is not retried but leads to a full merge.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            pushLock.withLock {
                // Any thrown exception is caught here. Clearing the marker means the next
                // syncWithServer takes the merge branch instead of pull, which re-sends every
                // local row.
                runCatching { change() }.onFailure { syncState?.setLastMergedAccount(null) }
            }
        }
    }

    /**
     * Reconcile local and server favorites when signed in:
     * - Last account that merged isn't this one: full merge — push local, adopt remote,
     *   then remember this account.
     * - Same account merged before: pull the server's favorites and adopt them.
     */
    suspend fun syncWithServer() {
        val sync = sync ?: return
        // Signed out, or no sync client: sync is skipped and local data stays as is.
        val email = signedInEmail() ?: return
        // Failures from pull, merge or adopt are swallowed. The marker set after a successful
        // merge stays set even if adopt then fails.
        runCatching {
            // A marker equal to the current email means this account already merged, so only a
            // pull is needed. A null marker, or another account's email, forces a merge.
            val remote = if (syncState?.lastMergedAccount() == email) {
                sync.pull()
            } else {
                val mergedRemote = sync.merge(
                    events = dao.events().first().map {
                        EventFavoriteWire(
                            slug = it.slug,
                            savedAt = Instant.fromEpochMilliseconds(it.savedAtEpochMs).toString(),
                            title = it.title,
                            startsAt = Instant.fromEpochMilliseconds(it.startsAtEpochMs).toString(),
                            imageUrl = it.imageUrl,
                            venueName = it.venueName,
                            venueSlug = it.venueSlug,
                            venueCity = it.venueCity,
                        )
                    },
                    venues = dao.venues().first().map {
                        VenueFavoriteWire(
                            slug = it.slug,
                            savedAt = Instant.fromEpochMilliseconds(it.savedAtEpochMs).toString(),
                            name = it.name,
                            city = it.city,
                            category = it.category,
                            countryCode = it.countryCode,
                        )
                    },
                )
                // Set only after merge returns without throwing, so a failed merge is tried again
                // on the next sync.
                syncState?.setLastMergedAccount(email)
                mergedRemote
            }
            adopt(remote)
        }
    }

    /** Make the local DB exactly the server's favorites: upsert remote ones, delete the rest. */
    private suspend fun adopt(remote: RemoteFavorites) {
        // Slugs the server knows; any local event outside this set is deleted below.
        val remoteEvents = remote.events.map { it.slug }.toSet()
        remote.events.forEach { w ->
            dao.upsertEvent(
                FavoriteEventEntity(
                    slug = w.slug,
                    title = w.title,
                    startsAtEpochMs = w.startsAt.parseIso() ?: 0L,
                    imageUrl = w.imageUrl,
                    venueName = w.venueName,
                    venueSlug = w.venueSlug,
                    venueCity = w.venueCity,
                    savedAtEpochMs = w.savedAt?.parseIso()
                        ?: Clock.System.now().toEpochMilliseconds(),
                ),
            )
        }
        // Re-reads the table after the upserts. An empty remote list therefore deletes every local
        // event.
        dao.events().first().filter { it.slug !in remoteEvents }
            .forEach { dao.deleteEvent(it.slug) }

        val remoteVenues = remote.venues.map { it.slug }.toSet()
        remote.venues.forEach { w ->
            dao.upsertVenue(
                FollowedVenueEntity(
                    slug = w.slug,
                    name = w.name,
                    city = w.city,
                    category = w.category,
                    countryCode = w.countryCode,
                    savedAtEpochMs = w.savedAt?.parseIso()
                        ?: Clock.System.now().toEpochMilliseconds(),
                ),
            )
        }
        // Same pruning for venues: local slugs absent from the server's venues are deleted.
        dao.venues().first().filter { it.slug !in remoteVenues }
            .forEach { dao.deleteVenue(it.slug) }
    }

    /**
     * Returns null instead of throwing for any string that Instant.parse rejects.
     */
    private fun String.parseIso(): Long? =
        runCatching { Instant.parse(this).toEpochMilliseconds() }.getOrNull()
}
