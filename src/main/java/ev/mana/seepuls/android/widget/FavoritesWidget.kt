/*
 * Renders a home-screen widget showing the first favorite venue's name and how many favorited
 * events start after the widget began rendering, or a placeholder text when there is no venue.
 * provideGlance builds a cold flow from the app container's favorites store, combining venues and
 * events into a name/count pair on the IO dispatcher. It waits for the first pair, then keeps
 * collecting the flow as Compose state, so the layout redraws whenever either list changes. The
 * companion refresh asks Glance to update all placed instances of this widget.
 */
package ev.mana.seepuls.android.widget

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import ev.mana.seepuls.android.MainActivity
import ev.mana.seepuls.android.SeepulsApp
import ev.mana.tokens.ManaTheme
import ev.mana.widget.ManaGlanceTheme
import ev.mana.widget.openAppAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class FavoritesWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Favorites are read off the main thread. If that read fails for any
        // reason the widget still renders an empty state.
        val nowMs = System.currentTimeMillis()
        val favorites = flow {
            // The store is looked up inside the flow builder, so a failing cast or container
            // access is handled by catch instead of being thrown from provideGlance.
            val store = (context.applicationContext as SeepulsApp).container.favorites
            // Collected while the widget's session runs: a refresh during a running session
            // recomposes it without calling provideGlance again.
            emitAll(combine(store.venues, store.events) { venues, events ->
                val primary = venues.firstOrNull()?.name
                // Only events whose start is later than nowMs count. nowMs is fixed once per
                // provideGlance call, so later emissions compare against that same instant. For
                // example, an event starting at nowMs+1 counts, while one starting exactly at
                // nowMs does not.
                val upcoming = events.count { it.startsAtEpochMs > nowMs }
                primary to upcoming
            })
        }.catch { emit(null to 0) }.flowOn(Dispatchers.IO)
        // Suspends until both store flows have emitted once, so the first composition already
        // shows real data. collectAsState below starts the cold flow again.
        val initial = favorites.first()

        provideContent {
            val (primaryVenue, upcomingCount) = favorites.collectAsState(initial).value
            ManaGlanceTheme(ManaTheme.BODENSEE) {
                // Tapping anywhere in the padded column triggers openAppAction for MainActivity.
                Column(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .background(GlanceTheme.colors.surface)
                        .padding(14.dp)
                        .clickable(openAppAction(context, MainActivity::class.java)),
                ) {
                    Text(
                        text = "Seepuls",
                        style = TextStyle(
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            color = GlanceTheme.colors.primary,
                        ),
                    )
                    Spacer(modifier = GlanceModifier.height(8.dp))
                    // Null means there are no venues or the read failed. The count is then hidden,
                    // even if events exist.
                    if (primaryVenue == null) {
                        Text(
                            text = "Noch keine Favoriten",
                            style = TextStyle(
                                fontSize = 14.sp,
                                color = GlanceTheme.colors.onSurfaceVariant,
                            ),
                        )
                    } else {
                        Text(
                            text = primaryVenue,
                            style = TextStyle(
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                color = GlanceTheme.colors.onSurface,
                            ),
                            maxLines = 2,
                        )
                        Spacer(modifier = GlanceModifier.height(4.dp))
                        // Only 1 takes the singular, so 0 reads "0 Termine gemerkt" and 3 reads "3
                        // Termine gemerkt".
                        val label = when (upcomingCount) {
                            1 -> "1 Termin gemerkt"
                            else -> "$upcomingCount Termine gemerkt"
                        }
                        Text(
                            text = label,
                            style = TextStyle(
                                fontSize = 13.sp,
                                color = GlanceTheme.colors.onSurfaceVariant,
                            ),
                        )
                    }
                }
            }
        }
    }

    companion object {
        suspend fun refresh(context: Context) {
            // Any failure from updateAll is swallowed, so callers never receive an exception from
            // a widget refresh.
            runCatching { FavoritesWidget().updateAll(context) }
        }
    }
}
