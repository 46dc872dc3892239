package ev.mana.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import ev.mana.tokens.ManaTheme
import ev.mana.tokens.ManaThemeMode
import kotlinx.coroutines.launch

/** "Aussehen": the mode and the colour world; worlds that need the theme pass stay locked without it. */
@Composable
fun ManaAppearanceScreen(themeStore: ManaThemeStore, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val mode by themeStore.mode.collectAsState(initial = ManaThemeMode.SYSTEM)
    val variant by themeStore.variant.collectAsState(initial = themeStore.signatureId)
    val passHeld by themeStore.passHeld.collectAsState()
    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title = "Aussehen", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            Text("Modus", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
            ManaThemeMode.entries.forEach { m ->
                Choice(m.label, selected = m == mode, enabled = true, swatch = null) {
                    scope.launch { themeStore.setMode(m) }
                }
            }
            Spacer(Modifier.height(24.dp))
            Text("Farbwelt", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
            ManaTheme.entries.forEach { t ->
                val open = !t.requiresPass || passHeld
                Choice(
                    if (open) t.label else "${t.label} · mit Theme-Pass",
                    selected = t.id == variant, enabled = open, swatch = t.palette.light.primary,
                ) { scope.launch { themeStore.setVariant(t.id) } }
            }
        }
    }
}

@Composable
private fun Choice(label: String, selected: Boolean, enabled: Boolean, swatch: Color?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected, enabled, Role.RadioButton, onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null, enabled = enabled)
        Spacer(Modifier.width(8.dp))
        swatch?.let {
            Box(Modifier.size(18.dp).background(it, CircleShape))
            Spacer(Modifier.width(8.dp))
        }
        Text(label)
    }
}
