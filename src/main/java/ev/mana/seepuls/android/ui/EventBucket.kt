package ev.mana.seepuls.android.ui

/** Grouping order: Heute → Morgen → Wochenende → nächste Woche → später. */
enum class EventBucket(val label: String) {
    /**
     * EventBuckets tries entries in this order, and the first match wins.
     */
    HEUTE("Heute"),
    MORGEN("Morgen"),
    WOCHENENDE("Wochenende"),
    NAECHSTE_WOCHE("Nächste Woche"),
    SPAETER("Später"),
}
