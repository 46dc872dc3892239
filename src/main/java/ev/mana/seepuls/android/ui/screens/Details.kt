/*
 * Two Compose screens each load one event or venue by slug and show its details, with a save or
 * follow toggle and a button that opens a link. Each screen gets the client and the favorites
 * store from appContainer(). It keeps the loaded record and any error message in remembered state.
 * The body shows the error first, then a loading text until the record arrives, then the details.
 * The toggle's icon and label are read from the favorites flow rather than from local state, so
 * they change only once the store emits the new set of slugs.
 */
package ev.mana.seepuls.android.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.seepuls.android.data.Event
import ev.mana.seepuls.android.data.Venue
import ev.mana.seepuls.android.ui.RemoteImage
import ev.mana.seepuls.android.ui.formatEventTime
import kotlinx.coroutines.launch

@Composable
fun EventDetailScreen(slug: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val container = appContainer()
    val client = container.client
    val favorites = container.favorites
    val scope = rememberCoroutineScope()
    // The set starts empty, so an event that is already saved shows as unsaved for a moment, until
    // the flow emits its first value.
    val savedSlugs by favorites.eventSlugs.collectAsState(initial = emptySet())

    // These holders are not keyed on slug. A new slug leaves the previous event or error on screen
    // until the new load writes one of them.
    var event by remember { mutableStateOf<Event?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Runs again whenever slug changes and is cancelled when the screen leaves composition. A
    // throwable with a null message is shown by its name.
    LaunchedEffect(slug) {
        try {
            event = client.event(slug)
        } catch (t: Throwable) {
            error = t.message ?: t.toString()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar("Event", onBack)
        Spacer(Modifier.height(12.dp))
        // The value is copied to a local so that the when branches can smart-cast it, which a
        // delegated state property does not allow.
        val e = event
        when {
            // The error is tested before the event, so once an error is set it is shown even if an
            // event is also present. The `?: ""` is needed because the delegated property cannot
            // be smart-cast here.
            error != null -> Text(error ?: "", color = MaterialTheme.colorScheme.error)
            e == null -> Text("läuft…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {
                // A null or blank image URL skips both the image and the spacer below it, so the
                // layout has no empty gap.
                e.imageUrl?.takeIf { it.isNotBlank() }?.let { img ->
                    RemoteImage(
                        url = img,
                        modifier = Modifier.fillMaxWidth().height(180.dp)
                            .clip(RoundedCornerShape(14.dp)),
                    )
                    Spacer(Modifier.height(16.dp))
                }
                Text(
                    text = formatEventTime(e.startsAt),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.height(4.dp))
                Text(e.title, style = MaterialTheme.typography.headlineSmall)
                e.venue?.let { v ->
                    Spacer(Modifier.height(4.dp))
                    Text(
                        listOfNotNull(v.name, v.city).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(16.dp))
                // This is worked out again on every recomposition, so the button follows the store
                // as soon as the collected set changes.
                val isMerkt = e.slug in savedSlugs
                // The toggle runs in the screen's remembered scope. If the screen leaves
                // composition before toggleMerk finishes, the call is cancelled.
                FilledTonalButton(
                    onClick = { scope.launch { favorites.toggleMerk(e) } },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(
                        if (isMerkt) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = null,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(if (isMerkt) "Gemerkt" else "Merken")
                }
                e.description?.takeIf { it.isNotBlank() }?.let { desc ->
                    Spacer(Modifier.height(16.dp))
                    Text(desc, style = MaterialTheme.typography.bodyLarge)
                }
                (e.ticketUrl ?: e.sourceUrl)?.let { url ->
                    Spacer(Modifier.height(16.dp))
                    Button(
                        onClick = { openUrl(context, url) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(if (e.ticketUrl != null) "Tickets / Infos" else "Zur Quelle")
                    }
                }
            }
        }
    }
}

@Composable
fun VenueDetailScreen(slug: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val container = appContainer()
    val client = container.client
    val favorites = container.favorites
    val scope = rememberCoroutineScope()
    val savedSlugs by favorites.venueSlugs.collectAsState(initial = emptySet())

    var venue by remember { mutableStateOf<Venue?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // This is the same load pattern as the event screen. It restarts when slug changes and shows a
    // throwable by its name when the message is null.
    LaunchedEffect(slug) {
        try {
            venue = client.venue(slug)
        } catch (t: Throwable) {
            error = t.message ?: t.toString()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title and back button are the shared header, so both detail screens have the same
        // top row.
        TopBar("Ort", onBack)
        Spacer(Modifier.height(12.dp))
        val v = venue
        when {
            error != null -> Text(error ?: "", color = MaterialTheme.colorScheme.error)
            v == null -> Text("läuft…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> {
                v.imageUrl?.takeIf { it.isNotBlank() }?.let { img ->
                    RemoteImage(
                        url = img,
                        modifier = Modifier.fillMaxWidth().height(180.dp)
                            .clip(RoundedCornerShape(14.dp)),
                    )
                    Spacer(Modifier.height(16.dp))
                }
                Text(v.name, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(4.dp))
                Text(
                    listOfNotNull(v.category, v.address ?: v.city).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(16.dp))
                // Following state comes from the venue slug set, which is kept apart from the
                // event slugs used by the other screen.
                val isFollowing = v.slug in savedSlugs
                FilledTonalButton(
                    onClick = { scope.launch { favorites.toggleFollow(v) } },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(
                        if (isFollowing) Icons.Filled.Star else Icons.Filled.StarBorder,
                        contentDescription = null,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(if (isFollowing) "Folge ich" else "Folgen")
                }
                // The heading and the hours appear only together, so a blank opening-hours value
                // leaves no orphan heading.
                v.openingHours?.takeIf { it.isNotBlank() }?.let { hours ->
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "Öffnungszeiten",
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(hours, style = MaterialTheme.typography.bodyMedium)
                }
                v.description?.takeIf { it.isNotBlank() }?.let { desc ->
                    Spacer(Modifier.height(16.dp))
                    Text(desc, style = MaterialTheme.typography.bodyLarge)
                }
                // Only null hides this button. A blank websiteUrl still shows it and is passed to
                // openUrl.
                v.websiteUrl?.let { url ->
                    Spacer(Modifier.height(16.dp))
                    OutlinedButton(
                        onClick = { openUrl(context, url) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Webseite") }
                }
            }
        }
    }
}

/**
 * The link is opened with an ACTION_VIEW intent built from the parsed URL, using whatever app the
 * system picks.
 */
private fun openUrl(context: Context, url: String) {
    // runCatching discards any exception from startActivity, for example when no app can handle
    // the URI. The click then does nothing and shows no message.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

@Composable
private fun TopBar(title: String, onBack: () -> Unit) {
    // SpaceBetween puts the title at the left edge and the back button at the right, and both are
    // aligned to the top of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.primary)
        TextButton(onClick = onBack) { Text("Zurück") }
    }
}
