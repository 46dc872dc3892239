/*
 * Maps each preference snapshot to a theme mode and forwards exactly one value downstream per
 * snapshot.
 */
package ev.mana.ui

import androidx.datastore.preferences.core.Preferences
import ev.mana.tokens.ManaThemeMode
import kotlinx.coroutines.flow.FlowCollector

internal class ManaThemeModeCollector(
    val store: ManaThemeStore,
    val collector: FlowCollector<ManaThemeMode>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val mode = value[store.MODE]
        // Unset and unrecognised stored names both end as SYSTEM, because valueOf throws and
        // runCatching turns that into the fallback.
        collector.emit(runCatching { ManaThemeMode.valueOf(mode ?: "") }.getOrElse { ManaThemeMode.SYSTEM })
    }
}
