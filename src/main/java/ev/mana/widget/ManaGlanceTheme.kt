/*
 * Adapts a ManaTheme's light and dark palettes to Glance widget colors in two forms. One is a
 * ManaGlanceColors of per-token day/night providers. The other is Material 3 ColorProviders built
 * from the light and dark color schemes, which ManaGlanceTheme hands to GlanceTheme for its
 * content.
 */
package ev.mana.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.glance.GlanceTheme
import androidx.glance.color.ColorProvider
import androidx.glance.color.ColorProviders
import androidx.glance.unit.ColorProvider
import ev.mana.tokens.ManaColors
import ev.mana.tokens.ManaTheme
import ev.mana.tokens.toColorScheme

/**
 * Each of the twelve tokens becomes one provider pairing its light value with its dark value, so
 * Glance picks the color from the device's night mode when it renders, not here.
 */
fun ManaTheme.toGlanceColors(): ManaGlanceColors {
    val light = palette.light
    val dark = palette.dark
    return ManaGlanceColors(
        background = toGlanceColorProvider(light, dark) { it.background },
        foreground = toGlanceColorProvider(light, dark) { it.foreground },
        surface = toGlanceColorProvider(light, dark) { it.surface },
        surfaceHover = toGlanceColorProvider(light, dark) { it.surfaceHover },
        muted = toGlanceColorProvider(light, dark) { it.muted },
        mutedForeground = toGlanceColorProvider(light, dark) { it.mutedForeground },
        border = toGlanceColorProvider(light, dark) { it.border },
        primary = toGlanceColorProvider(light, dark) { it.primary },
        primaryForeground = toGlanceColorProvider(light, dark) { it.primaryForeground },
        error = toGlanceColorProvider(light, dark) { it.error },
        success = toGlanceColorProvider(light, dark) { it.success },
        warning = toGlanceColorProvider(light, dark) { it.warning },
    )
}

// Day/night provider built from the same token picked out of both palettes.
private fun toGlanceColorProvider(
    light: ManaColors,
    dark: ManaColors,
    selector: (ManaColors) -> Color,
): ColorProvider = ColorProvider(selector(light), selector(dark))

/**
 * Both schemes come from the same palette and differ only in the dark flag given to toColorScheme.
 * The factory is named in full because the imported name ColorProviders refers to the return type.
 */
fun ManaTheme.glanceColorProviders(): ColorProviders {
    return androidx.glance.material3.ColorProviders(
        light = toColorScheme(palette, dark = false),
        dark = toColorScheme(palette, dark = true),
    )
}

@Composable
fun ManaGlanceTheme(theme: ManaTheme, content: @Composable () -> Unit) {
    // The providers are rebuilt from the given theme each time this function composes.
    GlanceTheme(colors = theme.glanceColorProviders(), content = content)
}
