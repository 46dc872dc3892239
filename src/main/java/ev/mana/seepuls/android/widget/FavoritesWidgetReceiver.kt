package ev.mana.seepuls.android.widget

import ev.mana.widget.ManaGlanceWidgetReceiver

/** AppWidgetProvider that wires the FavoritesWidget. */
class FavoritesWidgetReceiver : ManaGlanceWidgetReceiver(FavoritesWidget())
