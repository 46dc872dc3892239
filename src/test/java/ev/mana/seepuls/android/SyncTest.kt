/*
 * Exercises favourites sync between this device and a second client on the same account that talks
 * to the server directly. The first sign-in after saving while signed out merges local and remote
 * sets. Later syncs pull the remote state. Local changes while signed in are pushed in the
 * background.
 */
package ev.mana.seepuls.android

import ev.mana.core.net.manaHttpClient
import ev.mana.seepuls.android.data.FavoritesSyncClient
import ev.mana.seepuls.android.data.VenueFavoriteWire
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SyncTest : AppTest() {
    @Test
    fun firstSignInMergesLaterOnesPullAndChangesArePushed() = runBlocking {
        val container = app.container
        val favorites = container.favorites
        val events = container.client.listEvents()
        val account = FavoritesSyncClient(manaHttpClient(OkHttp.create()), server, container.auth)
        // Reads the server's favourites as one set of event and venue slugs.
        fun remote() = runBlocking { account.pull() }.let { r -> r.events.map { it.slug }.toSet() + r.venues.map { it.slug } }
        // Pushes happen asynchronously, so this polls for up to about five seconds before
        // asserting.
        fun eventually(expected: Set<String>) {
            // The loop does not stop early; after a match, the remaining rounds re-read without
            // sleeping.
            repeat(50) { if (remote() != expected) Thread.sleep(100) }
            assertEquals(expected, remote())
        }

        // Another device of the account follows a venue; this one saves an event while signed out.
        container.auth.signIn("test@seepuls.test", "seepuls-test")
        account.upsertVenue(VenueFavoriteWire(slug = "hafenbar-bregenz", savedAt = "2026-01-01T10:00:00Z", name = "Hafenbar"))
        container.auth.signOut()
        favorites.toggleMerk(events.first { it.slug == "seebad-yoga" })

        container.auth.signIn("test@seepuls.test", "seepuls-test")
        // The first sync after this sign-in keeps the locally saved event and adds the venue
        // followed elsewhere.
        favorites.syncWithServer()
        assertEquals(setOf("seebad-yoga"), favorites.eventSlugs.first())
        assertEquals(setOf("hafenbar-bregenz"), favorites.venueSlugs.first())
        eventually(setOf("seebad-yoga", "hafenbar-bregenz"))

        favorites.toggleMerk(events.first { it.slug == "muehlenlesung" })
        // Changes made while signed in reach the server without an explicit sync call.
        favorites.removeEvent("seebad-yoga")
        eventually(setOf("muehlenlesung", "hafenbar-bregenz"))

        // The account merged before, so a later sync pulls: what the other device removed goes.
        account.remove("venue", "hafenbar-bregenz")
        favorites.syncWithServer()
        assertEquals(emptySet<String>(), favorites.venueSlugs.first())
        assertEquals(setOf("muehlenlesung"), favorites.eventSlugs.first())

        // Saved while signed out after that merge: the next sign-in keeps it and hands it on.
        container.auth.signOut()
        favorites.toggleMerk(events.first { it.slug == "seebad-yoga" })
        container.auth.signIn("test@seepuls.test", "seepuls-test")
        favorites.syncWithServer()
        assertEquals(setOf("muehlenlesung", "seebad-yoga"), favorites.eventSlugs.first())
        eventually(setOf("muehlenlesung", "seebad-yoga"))
    }
}
