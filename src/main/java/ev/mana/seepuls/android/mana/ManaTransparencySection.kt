/*
 * Takes a fixed list of credits, each with category, name, description, licence, link and an
 * optional reason. It groups them by category and draws them as plain Text blocks; nothing is
 * loaded or clickable.
 */
package ev.mana.seepuls.android.mana

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One licence string, shared by the Apache-licensed entries.
 */
private const val APACHE = "Apache-2.0"

/** What seepuls is built with and whose data it shows. */
private val credits = listOf(
    ManaCredit("Bibliotheken", "Kotlin & kotlinx", "Sprache, Coroutines, Serialisierung, Datum", APACHE, "https://kotlinlang.org"),
    ManaCredit("Bibliotheken", "Jetpack Compose", "Oberfläche", APACHE, "https://developer.android.com/jetpack/compose"),
    ManaCredit("Bibliotheken", "Room", "Merkliste auf dem Gerät", APACHE, "https://developer.android.com/training/data-storage/room", why = "Favoriten auch ohne Netz"),
    ManaCredit("Bibliotheken", "DataStore", "Einstellungen und Anmeldung", APACHE, "https://developer.android.com/topic/libraries/architecture/datastore"),
    ManaCredit("Bibliotheken", "Glance", "Widget auf dem Startbildschirm", APACHE, "https://developer.android.com/develop/ui/compose/glance"),
    ManaCredit("Bibliotheken", "Ktor & OkHttp", "Verbindung zu seepuls und zum Mana-Konto", APACHE, "https://ktor.io"),
    ManaCredit("Karte", "osmdroid", "Kartenansicht", APACHE, "https://github.com/osmdroid/osmdroid"),
    ManaCredit("Karte", "OpenStreetMap", "Kartendaten © OpenStreetMap-Mitwirkende", "ODbL", "https://www.openstreetmap.org/copyright", why = "Die Orte auf der Karte"),
)

/** The credits, grouped by category. */
@Composable
fun ManaTransparencySection() {
    // groupBy keeps first-seen order, so categories appear as listed: "Bibliotheken" with six
    // entries, then "Karte" with two.
    credits.groupBy { it.category }.forEach { (category, entries) ->
        Text(
            category,
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        // A 10 dp gap comes before every entry, including the first of a category.
        entries.forEach { credit ->
            Spacer(Modifier.height(10.dp))
            Text(credit.name, style = MaterialTheme.typography.titleMedium)
            // Description and reason are optional; a null one leaves its line out.
            credit.description?.let { Text(it) }
            // Only Room and OpenStreetMap set why, so only they get this line.
            credit.why?.let { Text("Wofür: $it", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Licence and link are joined with " · ", and a null one drops out together with its
            // separator.
            Text(
                listOfNotNull(credit.license, credit.url).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
