package ev.mana.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ManaOnboardingSeenCollector(
    val store: ManaOnboardingStore,
    val preferences: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // If the key was never written, onboarding counts as not yet seen.
        preferences.emit(value[store.seenKey] ?: false)
    }
}
