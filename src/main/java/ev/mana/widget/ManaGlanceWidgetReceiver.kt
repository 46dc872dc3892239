/*
 * Subclasses pass their GlanceAppWidget to the constructor, and the glanceAppWidget getter returns
 * that same instance.
 */
package ev.mana.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

abstract class ManaGlanceWidgetReceiver(private val widget: GlanceAppWidget) : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget get() = widget
}
