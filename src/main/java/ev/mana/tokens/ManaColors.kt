package ev.mana.tokens

import androidx.compose.ui.graphics.Color

/** The colour roles of one Mana palette in one mode. */
data class ManaColors(
    val background: Color,
    val foreground: Color,
    val surface: Color,
    val surfaceHover: Color,
    val muted: Color,
    val mutedForeground: Color,
    val border: Color,
    val primary: Color,
    val primaryForeground: Color,
    val error: Color,
    val success: Color,
    val warning: Color,
)

/** A colour world's light and dark colours. */
data class ManaPalette(val light: ManaColors, val dark: ManaColors)
