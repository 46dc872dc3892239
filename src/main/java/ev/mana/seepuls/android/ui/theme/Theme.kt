/*
 * Defines a fixed dark Material 3 colour scheme and applies it to composable content through
 * MaterialTheme.
 */
package ev.mana.seepuls.android.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Night = Color(0xFF0E1B24)
private val NightSurface = Color(0xFF16242E)
private val NightSurfaceVariant = Color(0xFF1E2F3A)
private val Foreground = Color(0xFFEAF1F4)
private val Muted = Color(0xFF9DB2BE)
private val Amber = Color(0xFFE8A33D)
private val Border = Color(0xFF2A3C48)

/**
 * Primary and tertiary share the amber accent; any role not named here keeps darkColorScheme's
 * default value.
 */
private val SeepulsColors: ColorScheme = darkColorScheme(
    background = Night,
    onBackground = Foreground,
    surface = NightSurface,
    onSurface = Foreground,
    surfaceVariant = NightSurfaceVariant,
    onSurfaceVariant = Muted,
    primary = Amber,
    onPrimary = Color(0xFF241A06),
    tertiary = Amber,
    outline = Border,
    error = Color(0xFFE07A6E),
    onError = Color.White,
)

@Composable
fun SeepulsTheme(content: @Composable () -> Unit) {
    // Descendant composables read these colours from MaterialTheme.colorScheme; no light variant
    // or dynamic colour is chosen here.
    MaterialTheme(colorScheme = SeepulsColors, content = content)
}
