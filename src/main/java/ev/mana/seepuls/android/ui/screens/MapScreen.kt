/*
 * Puts every venue that has coordinates as a pin on an osmdroid map centred on the Bodensee, with
 * a status label on top. Venues are loaded into Compose state when the screen enters composition.
 * Each recomposition filters that list, and the AndroidView update block rebuilds the markers from
 * it on one remembered MapView. Tapping a pin passes the venue slug to onOpenVenue.
 */
package ev.mana.seepuls.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ev.mana.seepuls.android.data.Venue
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/** Map of all venues with coordinates; tapping a marker opens the venue. */
@Composable
fun MapScreen(onOpenVenue: (String) -> Unit) {
    val context = LocalContext.current
    val client = appContainer().client
    var venues by remember { mutableStateOf<List<Venue>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs only when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // A failure is shown in the label below instead of "läuft…".
        runCatching { client.listVenues() }.onSuccess { venues = it }
            .onFailure { error = it.message ?: it.toString() }
    }

    // Remembered so the factory returns the same view and the start zoom and centre are applied
    // only once.
    val view = remember {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            // Region Bodensee (Konstanz).
            controller.setZoom(11.0)
            controller.setCenter(GeoPoint(47.6614, 9.1758))
        }
    }

    // For example, five venues with two lacking a latitude give three markers and the label "3
    // Orte".
    val placed = venues.filter { it.latitude != null && it.longitude != null }

    Box(Modifier.fillMaxSize()) {
        // The update block first removes only Marker overlays, so markers are not duplicated on
        // rerun and other overlays stay.
        AndroidView(
            factory = { view },
            modifier = Modifier.fillMaxSize(),
            update = { map ->
                map.overlays.removeAll { it is Marker }
                placed.forEach { v ->
                    val marker = Marker(map).apply {
                        // placed holds only venues with both coordinates.
                        position = GeoPoint(v.latitude!!, v.longitude!!)
                        // Bottom-centre anchor puts the pin's tip on the coordinate.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        title = v.name
                        // With category "Club" and city null this gives "Club"; with both null it
                        // gives an empty string.
                        subDescription = listOfNotNull(v.category, v.city).joinToString(" · ")
                        setOnMarkerClickListener { _, _ ->
                            onOpenVenue(v.slug)
                            true
                        }
                    }
                    map.overlays.add(marker)
                }
                map.invalidate()
            },
        )
        Surface(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(12.dp)
                ,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp,
        ) {
            // The error text wins, then "läuft…", so a successful but empty result also keeps
            // showing "läuft…".
            Text(
                text = error ?: if (venues.isEmpty()) "läuft…" else "${placed.size} Orte",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
