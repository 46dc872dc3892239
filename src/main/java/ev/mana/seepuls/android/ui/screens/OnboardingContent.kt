/*
 * Defines the fixed German content that SeepulsOnboarding passes to the shared ManaOnboarding
 * component: the brand name and the page list. Both are top-level values created once, so every
 * showing of the onboarding uses the same pages. The texts are plain literals, so changing the
 * copy means editing this list.
 */
package ev.mana.seepuls.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Waves
import ev.mana.ui.ManaOnboardingPage
import ev.mana.ui.ManaOnboardingRow

/**
 * Seepuls-Content fuer den Mana-Onboarding-Dialog. Sprache: Deutsch.
 */

const val SeepulsOnboardingBrand = "Seepuls"

/**
 * Two pages with three rows each; every row gets two strings and a filled Material icon. Pages and
 * rows are handed over in list order, so reordering them here changes the order ManaOnboarding
 * receives.
 */
val SeepulsOnboardingPages: List<ManaOnboardingPage> = listOf(
    ManaOnboardingPage(
        "Der See, an einem Ort",
        rows = listOf(
            ManaOnboardingRow("Eine Region, keine Grenze", "Beide Bodensee-Ufer, deutsch und schweizerisch.", Icons.Filled.Waves),
            ManaOnboardingRow("Keine Spuren", "Kein Tracking, keine Werbung, kein Profil.", Icons.Filled.VisibilityOff),
            ManaOnboardingRow("Ohne Konto", "Alles bleibt erst auf deinem Gerät.", Icons.Filled.Smartphone),
        ),
    ),
    ManaOnboardingPage(
        "Was du hier machst",
        rows = listOf(
            ManaOnboardingRow("Events finden", "Nach Tag, mit Filter und Suche.", Icons.Filled.CalendarMonth),
            ManaOnboardingRow("Orte & Karte", "Locations direkt auf der Karte.", Icons.Filled.Map),
            ManaOnboardingRow("Merken", "Vormerken im Tab ‚Gemerkt'.", Icons.Filled.Bookmark),
        ),
    ),
)
