/*
 * Bundles twelve Glance color providers into one palette value that widget code passes around
 * together, with equality and copy from the data class.
 */
package ev.mana.widget

import androidx.glance.unit.ColorProvider

public data class ManaGlanceColors(
    val background: ColorProvider,
    val foreground: ColorProvider,
    val surface: ColorProvider,
    val surfaceHover: ColorProvider,
    val muted: ColorProvider,
    val mutedForeground: ColorProvider,
    val border: ColorProvider,
    val primary: ColorProvider,
    val primaryForeground: ColorProvider,
    val error: ColorProvider,
    val success: ColorProvider,
    val warning: ColorProvider,
)
