/*
 * Defines the colour worlds and turns one into a Material ColorScheme. Each world passes five
 * colours to palette, which fills every other role of both modes with shared values. toColorScheme
 * then copies the chosen mode's roles onto Material's defaults.
 */
package ev.mana.tokens

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * The Mana colour worlds. [id] is what the theme stores keep; a world with [requiresPass] is only
 * for accounts that hold the theme pass.
 */
enum class ManaTheme(
    val id: String,
    val label: String,
    val palette: ManaPalette,
    val requiresPass: Boolean = false,
) {
    /**
     * The palette arguments are, in order: light accent, dark accent, light background, dark
     * background, dark surface.
     */
    BODENSEE("bodensee", "Bodensee", palette(0xFF0B6E8A, 0xFFE8A33D, 0xFFF3F7F9, 0xFF0E1B24, 0xFF16242E)),
    WALD("wald", "Wald", palette(0xFF2E6B3A, 0xFF8BCB8F, 0xFFF4F7F2, 0xFF111A13, 0xFF1A261C)),
    ABENDROT("abendrot", "Abendrot", palette(0xFFB4452A, 0xFFF28B6B, 0xFFFBF4F1, 0xFF1F1412, 0xFF2B1D1A), requiresPass = true),
    ;

    companion object {
        /**
         * Searches linearly by stored id and returns null for an unknown id; requiresPass is not
         * checked here.
         */
        fun byId(id: String): ManaTheme? = entries.firstOrNull { it.id == id }
    }
}

/**
 * Only these five values vary between worlds. Every other role, including the white light surface,
 * is the same in all of them.
 */
private fun palette(accentLight: Long, accentDark: Long, backgroundLight: Long, backgroundDark: Long, surfaceDark: Long) =
    ManaPalette(
        light = ManaColors(
            background = Color(backgroundLight), foreground = Color(0xFF14212A), surface = Color.White,
            surfaceHover = Color(0xFFE6ECEF), muted = Color(0xFFE1E7EB), mutedForeground = Color(0xFF4F616C),
            border = Color(0xFFC9D3D9), primary = Color(accentLight), primaryForeground = Color.White,
            error = Color(0xFFB3261E), success = Color(0xFF2E7D32), warning = Color(0xFF9A5B00),
        ),
        dark = ManaColors(
            background = Color(backgroundDark), foreground = Color(0xFFEAF1F4), surface = Color(surfaceDark),
            surfaceHover = Color(0xFF24343F), muted = Color(0xFF1E2F3A), mutedForeground = Color(0xFF9DB2BE),
            border = Color(0xFF2A3C48), primary = Color(accentDark), primaryForeground = Color(0xFF241A06),
            error = Color(0xFFE07A6E), success = Color(0xFF7BC67E), warning = Color(0xFFE8B44D),
        ),
    )

/** The Material 3 colours of [palette] in light or dark mode. */
fun toColorScheme(palette: ManaPalette, dark: Boolean): ColorScheme {
    val c = if (dark) palette.dark else palette.light
    // Starts from Material's default scheme, so roles not listed, such as secondary and tertiary,
    // keep their defaults. success and warning have no slot here and are not carried over.
    return (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = c.primary, onPrimary = c.primaryForeground,
        secondaryContainer = c.surfaceHover, onSecondaryContainer = c.foreground,
        background = c.background, onBackground = c.foreground,
        surface = c.surface, onSurface = c.foreground, surfaceContainer = c.surface,
        surfaceVariant = c.muted, onSurfaceVariant = c.mutedForeground,
        outline = c.border, error = c.error,
    )
}
