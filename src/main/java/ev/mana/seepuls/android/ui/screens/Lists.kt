/*
 * Holds the main list screens. EventsScreen and VenuesScreen fetch once through the container's
 * client, and FavoritesScreen follows the favourites store's flows. All of them hand a title,
 * error, data and empty text to ListScreen, which chooses between error, loading, empty and the
 * list. Each row is an Entry card with an optional overline, a title, an optional subtitle, a
 * click target and an optional trailing control.
 */
package ev.mana.seepuls.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.seepuls.android.SeepulsApp
import ev.mana.seepuls.android.data.Event
import ev.mana.seepuls.android.data.Venue
import ev.mana.seepuls.android.di.AppContainer
import ev.mana.seepuls.android.ui.EventBucket
import ev.mana.seepuls.android.ui.EventBuckets
import ev.mana.seepuls.android.ui.formatEventTime
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/** The app's [AppContainer], held by [SeepulsApp]. */
@Composable
fun appContainer(): AppContainer = (LocalContext.current.applicationContext as SeepulsApp).container

/** Upcoming events from the API, grouped under Heute, Morgen, … */
@Composable
fun EventsScreen(onOpenEvent: (String) -> Unit) {
    val client = appContainer().client
    // Stays null until the fetch ends, and ListScreen shows the loading text meanwhile.
    var groups by remember { mutableStateOf<List<Pair<EventBucket, List<Event>>>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so it loads once per entry into composition. Leaving the tab and coming back
    // fetches again, and a failure is not retried.
    LaunchedEffect(Unit) {
        // A failure without a message shows its toString instead.
        runCatching { client.listEvents() }
            .onSuccess { groups = EventBuckets.grouped(it) }
            .onFailure { error = it.message ?: it.toString() }
    }
    // Keys are bucket names and event ids, and LazyColumn needs them to be unique across all
    // buckets together.
    ListScreen("Was läuft", error, groups, empty = "Gerade keine Events.") { list ->
        list.forEach { (bucket, events) ->
            item(key = bucket.name) { Heading(bucket.label) }
            // Rows are keyed by id but open by slug.
            items(events, key = { it.id }) { e ->
                Entry(
                    overline = formatEventTime(e.startsAt),
                    title = e.title,
                    subtitle = e.venue?.let { v -> listOfNotNull(v.name, v.city).joinToString(" · ") },
                    onClick = { onOpenEvent(e.slug) },
                )
            }
        }
    }
}

/** All venues, each with its follow toggle. */
@Composable
fun VenuesScreen(onOpenVenue: (String) -> Unit) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    // Kept as a State object instead of being read here, and handed on to VenuesItemContent.
    val following = container.favorites.venueSlugs.collectAsState(initial = emptySet())
    var venues by remember { mutableStateOf<List<Venue>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        runCatching { container.client.listVenues() }
            .onSuccess { venues = it }
            .onFailure { error = it.message ?: it.toString() }
    }
    ListScreen("Orte am See", error, venues, empty = "Noch keine Orte.") { list ->
        val content = VenuesItemContent(list, { onOpenVenue(it.slug) }, scope, container.favorites, following)
        // Items are addressed by index and keyed by slug; content is called with this item scope
        // and the index.
        items(list.size, key = { list[it].slug }, contentType = VenuesItemContentType({ "venue" }, list)) { i ->
            content(this, i)
        }
    }
}

/**
 * The subtitle falls back to the city when there is no address, and following switches the icon
 * and the label together.
 */
@Composable
fun VenueCard(venue: Venue, following: Boolean, onOpen: () -> Unit, onToggleFollow: () -> Unit) {
    Entry(
        overline = venue.category,
        title = venue.name,
        subtitle = venue.address ?: venue.city,
        onClick = onOpen,
    ) {
        // The button takes its own click, so toggling does not also open the venue.
        TextButton(onClick = onToggleFollow) {
            Icon(if (following) Icons.Filled.Star else Icons.Filled.StarBorder, contentDescription = null)
            Text(if (following) "Folge ich" else "Folgen")
        }
    }
}

/** Saved events, soonest first, and followed venues, newest first; each can be opened or removed. */
@Composable
fun FavoritesScreen(onOpenEvent: (String) -> Unit, onOpenVenue: (String) -> Unit) {
    val favorites = appContainer().favorites
    // Removals are launched in this scope, and the list changes only when the store's flows emit.
    val scope = rememberCoroutineScope()
    // Both flows start as empty lists, so until the store first emits, ListScreen shows the empty
    // text rather than the loading text.
    val events by favorites.events.collectAsState(initial = emptyList())
    val venues by favorites.venues.collectAsState(initial = emptyList())
    val empty = "Noch nichts gemerkt: merke dir Events und folge Orten."
    // events + venues only decides between the empty text and the content. error is null and data
    // is never null, so the loading line never shows, and the content lambda reads events and
    // venues directly.
    ListScreen("Deine Favoriten", null, events + venues, empty) {
        if (events.isNotEmpty()) item { Heading("Termine") }
        // The prefixes keep an event and a venue with the same slug from sharing a key: "event/x"
        // versus "venue/x".
        items(events, key = { "event/" + it.slug }) { e ->
            Entry(
                overline = formatEventTime(Instant.fromEpochMilliseconds(e.startsAtEpochMs)),
                title = e.title,
                subtitle = listOfNotNull(e.venueName, e.venueCity).joinToString(" · ").ifEmpty { null },
                onClick = { onOpenEvent(e.slug) },
            ) { RemoveButton { scope.launch { favorites.removeEvent(e.slug) } } }
        }
        // Each heading appears only when its section has rows.
        if (venues.isNotEmpty()) item { Heading("Gefolgte Orte") }
        items(venues, key = { "venue/" + it.slug }) { v ->
            Entry(
                overline = v.category,
                title = v.name,
                subtitle = v.city,
                onClick = { onOpenVenue(v.slug) },
            ) { RemoveButton { scope.launch { favorites.removeVenue(v.slug) } } }
        }
    }
}

/** A titled list: the error, a loading text, [empty] for an empty result, or the [content]. */
@Composable
private fun <T> ListScreen(
    title: String,
    error: String?,
    data: List<T>?,
    empty: String,
    content: LazyListScope.(List<T>) -> Unit,
) {
    // The title is always the first item, whatever the state.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp)) {
        item {
            Text(title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary)
        }
        when {
            // Checked in order: an error hides any data, and only a non-empty list reaches
            // content.
            error != null -> item { Text(error, color = MaterialTheme.colorScheme.error) }
            data == null -> item { Text("läuft…", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            data.isEmpty() -> item { Text(empty, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            else -> content(data)
        }
    }
}

@Composable
private fun Heading(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 20.dp, bottom = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
private fun RemoveButton(onClick: () -> Unit) {
    // Carries the button's accessible label, since the button has no text.
    IconButton(onClick = onClick) { Icon(Icons.Filled.Close, contentDescription = "Entfernen") }
}

@Composable
private fun Entry(
    overline: String?,
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    // The whole card is one click target; a trailing button consumes its own clicks.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes the width left after the trailing control, so a long title wraps
            // instead of pushing the control off the card.
            Column(Modifier.weight(1f)) {
                // Without an overline, its 2 dp spacer is left out too.
                overline?.let {
                    Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.height(2.dp))
                }
                Text(title, style = MaterialTheme.typography.titleMedium)
                subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            trailing()
        }
    }
}
