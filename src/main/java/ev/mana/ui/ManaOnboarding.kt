package ev.mana.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Remembers, in the DataStore file [prefsName], whether the first-run onboarding was finished. */
class ManaOnboardingStore(context: Context, prefsName: String, seenKey: String) {
    internal val store = manaPreferences(context, prefsName)
    val seenKey = booleanPreferencesKey(seenKey)
    val seen: Flow<Boolean> = flow { store.data.collect(ManaOnboardingSeenCollector(this@ManaOnboardingStore, this)) }

    suspend fun markSeen() {
        store.edit { it[seenKey] = true }
    }
}

data class ManaOnboardingRow(val title: String, val text: String, val icon: ImageVector)

data class ManaOnboardingPage(val title: String, val rows: List<ManaOnboardingRow>)

/** The first-run pages one after another; the last page's button calls [onDone]. */
@Composable
fun ManaOnboarding(brand: String, pages: List<ManaOnboardingPage>, onDone: () -> Unit) {
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = pages[index]
    val last = index == pages.lastIndex
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Text(brand, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(24.dp))
        Text(page.title, style = MaterialTheme.typography.headlineSmall)
        page.rows.forEach { row ->
            Spacer(Modifier.height(20.dp))
            Row {
                Icon(row.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(16.dp))
                Column {
                    Text(row.title, style = MaterialTheme.typography.titleMedium)
                    Text(row.text, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        Spacer(Modifier.weight(1f))
        Text("${index + 1} / ${pages.size}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        Button(onClick = { if (last) onDone() else index++ }, modifier = Modifier.fillMaxWidth()) {
            Text(if (last) "Los geht's" else "Weiter")
        }
    }
}
