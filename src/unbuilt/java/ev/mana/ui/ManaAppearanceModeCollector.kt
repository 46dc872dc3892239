/*
 * Converts each preference snapshot into a theme mode for the downstream collector, reading the
 * appearance store's mode key and defaulting to SYSTEM.
 */
package ev.mana.ui

import androidx.datastore.preferences.core.Preferences
import ev.mana.tokens.ManaThemeMode
import kotlinx.coroutines.flow.FlowCollector

internal class ManaAppearanceModeCollector(
    val store: ManaAppearanceStore,
    val collector: FlowCollector<ManaThemeMode>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key looks up SYSTEM's own name, so only an unknown stored name throws, and
        // getOrDefault maps that case to SYSTEM.
        val mode = runCatching {
            ManaThemeMode.valueOf(value[store.modeKey] ?: ManaThemeMode.SYSTEM.name)
        }.getOrDefault(ManaThemeMode.SYSTEM)
        collector.emit(mode)
    }
}
