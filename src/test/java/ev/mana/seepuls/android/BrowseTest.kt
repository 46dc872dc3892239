package ev.mana.seepuls.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf

class BrowseTest : AppTest() {
    private fun openedUrl() = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun eventsAreGroupedAndOpenTheirDetailWhereMerkenSavesThem() {
        launch().use {
            waitFor("Heute")
            assertTrue(gone("Hafenkonzert"))
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Saisonabschluss im Seebad"))
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Jazz am Hafen"))
            click("Jazz am Hafen")
            waitFor("Hafenhalle · Konstanz")
            waitFor("Trio aus Zürich, Eintritt frei.")
            click("Merken")
            waitFor("Gemerkt")
            assertEquals(setOf("jazz-am-hafen"), runBlocking { app.container.favorites.eventSlugs.first() })
            click("Zur Quelle")
            assertEquals("https://example.org/jazz-am-hafen", openedUrl())
        }
    }

    @Test
    fun eventsTabShowsWhyTheLoadFailed() {
        stopServer()
        launch().use { waitFor("Failed to connect", substring = true) }
    }

    @Test
    fun venuesCanBeFollowedFromTheListAndTheDetail() {
        launch().use {
            click("Orte")
            waitFor("Hafenhalle")
            compose.onAllNodesWithText("Folgen").onFirst().performClick()
            waitFor("Folge ich")
            assertEquals(setOf("hafenhalle-konstanz"), runBlocking { app.container.favorites.venueSlugs.first() })
            click("Kulturufer")
            waitFor("Zeltfestival an der Uferpromenade.")
            click("Folgen")
            waitFor("Folge ich")
            click("Zurück")
            click("Hafenhalle")
            waitFor("Di–So 17–1 Uhr")
            click("Folge ich")
            waitFor("Folgen")
            click("Webseite")
            assertEquals("https://example.org/hafenhalle", openedUrl())
            assertEquals(setOf("kulturufer-friedrichshafen"), runBlocking { app.container.favorites.venueSlugs.first() })
        }
    }

    private fun View.mapView(): MapView? =
        this as? MapView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).mapView() } }

    @Test
    fun mapShowsOneMarkerPerVenueWithCoordinatesAndAMarkerOpensTheVenue() {
        launch().use { scenario ->
            click("Karte")
            waitFor("6 Orte")
            scenario.onActivity { activity ->
                val map = activity.window.decorView.mapView()!!
                map.setUseDataConnection(false)
                val markers = map.overlays.filterIsInstance<Marker>()
                assertEquals(6, markers.size)
                map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
                val marker = markers.first { it.title == "Hafenhalle" }
                val at = map.projection.toPixels(marker.position, null)
                marker.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x.toFloat(), at.y - 5f, 0), map)
            }
            waitFor("Di–So 17–1 Uhr")
        }
    }

    @Test
    fun gemerktListsSavedEventsSoonestFirstWithFollowedVenuesAndRemovesThem() {
        val favorites = app.container.favorites
        runBlocking {
            val events = app.container.client.listEvents()
            favorites.toggleMerk(events.first { it.slug == "inselbuehne-premiere" })
            favorites.toggleMerk(events.first { it.slug == "seebad-yoga" })
            favorites.toggleFollow(app.container.client.venue("alte-muehle-meersburg"))
        }
        launch().use {
            click("Gemerkt")
            val top = { text: String -> waitFor(text).fetchSemanticsNode().boundsInRoot.top }
            assertTrue(top("Yoga im Seebad") < top("Premiere: Der Sturm"))
            assertTrue(top("Premiere: Der Sturm") < top("Alte Mühle"))
            compose.onAllNodesWithContentDescription("Entfernen").onFirst().performClick()
            compose.waitUntil { gone("Yoga im Seebad") }
            click("Premiere: Der Sturm")
            waitFor("Inselbühne · Lindau")
        }
        assertEquals(setOf("inselbuehne-premiere"), runBlocking { favorites.eventSlugs.first() })
    }
}
