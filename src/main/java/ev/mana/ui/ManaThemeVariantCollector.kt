/*
 * Reads a theme variant id from each preference snapshot and passes it to the wrapped collector.
 */
package ev.mana.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ManaThemeVariantCollector(
    val store: ManaThemeStore,
    val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // With no stored variant, the store's signatureId is the default.
        collector.emit(value[store.VARIANT] ?: store.signatureId)
    }
}
