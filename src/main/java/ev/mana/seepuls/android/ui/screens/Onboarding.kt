/*
 * Shows the shared Mana onboarding with the Seepuls brand and pages, and forwards completion to
 * onDone.
 */
package ev.mana.seepuls.android.ui.screens

import androidx.compose.runtime.Composable
import ev.mana.ui.ManaOnboarding

@Composable
fun SeepulsOnboarding(onDone: () -> Unit) {
    ManaOnboarding(
        brand = SeepulsOnboardingBrand,
        pages = SeepulsOnboardingPages,
        onDone = onDone,
    )
}
