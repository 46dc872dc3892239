package ev.mana.seepuls.android

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.compose
import ev.mana.seepuls.android.widget.FavoritesWidget
import ev.mana.seepuls.android.widget.FavoritesWidgetReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalGlanceApi::class)
class WidgetTest : AppTest() {
    private fun widget(): View = runBlocking {
        FavoritesWidget().compose(app, size = DpSize(250.dp, 120.dp)).apply(app, FrameLayout(app))
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun View.clickable(): View? =
        takeIf { it.hasOnClickListeners() } ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).clickable() } }

    @Test
    fun widgetShowsTheFirstFollowedVenueAndTheUpcomingSavedEventsAndOpensTheApp() {
        assertTrue(widget().texts().contains("Noch keine Favoriten"))
        runBlocking {
            val client = app.container.client
            val favorites = app.container.favorites
            favorites.toggleFollow(client.venue("hafenhalle-konstanz"))
            client.listEvents().filter { it.slug in setOf("hafenkonzert-gestern", "seebad-yoga") }.forEach { favorites.toggleMerk(it) }
        }
        val view = widget()
        assertEquals(listOf("Seepuls", "Hafenhalle", "1 Termin gemerkt"), view.texts())
        view.clickable()!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        val receivers = app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), 0)
        assertEquals(listOf(FavoritesWidgetReceiver::class.java.name), receivers.map { it.activityInfo.name })
    }
}
