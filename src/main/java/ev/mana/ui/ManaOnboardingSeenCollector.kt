/*
 * Turns each preference snapshot into a Boolean by reading the store's seen key and forwarding it
 * downstream.
 */
package ev.mana.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ManaOnboardingSeenCollector(
    val store: ManaOnboardingStore,
    val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key forwards false.
        collector.emit(value[store.seenKey] ?: false)
    }
}
