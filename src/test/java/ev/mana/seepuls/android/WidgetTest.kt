/*
 * Verifies the favourites home-screen widget in Robolectric. It registers a widget id with the
 * shadow AppWidgetManager and drives the main looper until the widget's rendered texts match. It
 * then changes favourites through the app container and finally clicks the widget. Starting the
 * app container is what pushes the first content to the placed widget.
 */
package ev.mana.seepuls.android

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ev.mana.seepuls.android.widget.FavoritesWidgetReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class WidgetTest : AppTest() {
    /**
     * Collects TextView texts depth-first, so the order matches the layout's child order.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first view with a click listener in depth-first order, starting with the view
     * itself.
     */
    private fun View.clickable(): View? =
        takeIf { it.hasOnClickListeners() } ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).clickable() } }

    @Test
    fun placedWidgetFollowsTheFavoritesAndOpensTheApp() {
        // Exactly one receiver in the app package must answer widget update broadcasts.
        val receivers = app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), 0)
        assertEquals(listOf(FavoritesWidgetReceiver::class.java.name), receivers.map { it.activityInfo.name })
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = 1
        manager.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, FavoritesWidgetReceiver::class.java) })
        // Each round advances the main looper by 100 ms and sleeps 50 ms so background work can
        // finish. It returns the view once its texts equal the expected list exactly and in order.
        fun shows(vararg texts: String): View {
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
                manager.getViewFor(id)?.takeIf { it.texts() == texts.toList() }?.let { return it }
            }
            fail("The widget shows ${manager.getViewFor(id)?.texts()}")
            // fail always throws, but it is not typed as never returning, so error satisfies the
            // View return type.
            error("")
        }
        app.container // starting, the app brings placed widgets up to date
        shows("Seepuls", "Noch keine Favoriten")
        runBlocking {
            val client = app.container.client
            val favorites = app.container.favorites
            favorites.toggleFollow(client.venue("hafenhalle-konstanz"))
            // Two events are saved here, yet the widget is expected to report only one.
            client.listEvents().filter { it.slug in setOf("hafenkonzert-gestern", "seebad-yoga") }.forEach { favorites.toggleMerk(it) }
        }
        shows("Seepuls", "Hafenhalle", "1 Termin gemerkt").clickable()!!.performClick()
        // Robolectric records the started activity, and the click must target MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
