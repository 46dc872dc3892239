package ev.mana.seepuls.android.i18n

/**
 * German UI strings.
 */
object SeepulsStrings {
    // ── Navigation ──
    val navToday = "Heute"
    /**
     * These are fixed German literals, not Android string resources, so the device locale never
     * changes them.
     */
    val navDiscover = "Entdecken"
    val navMap = "Karte"
    val navPlaces = "Orte"

    // ── Top-nav tabs ──
    val tabEvents = "Events"
    val tabSaved = "Gemerkt"

    // ── Search bar ──
    val searchClose = "Suche schließen"

    // ── Common actions ──
    val actionNone = "Keine"
    val actionDeselect = "Abwählen"
    val actionSelect = "Auswählen"
    val actionAdd = "Hinzufügen"
    val actionSave = "Speichern"
    val actionCopy = "Kopieren"
    val actionCancel = "Abbrechen"
    val actionDelete = "Löschen"
    val actionRestore = "Wiederherstellen"
    val actionShare = "Teilen …"
    val actionOk = "OK"
    val actionBack = "Zurück"
    val actionSearch = "Suchen"
    val actionDone = "Fertig"
    val actionRefresh = "Aktualisieren"

    // ── Common states ──
    val stateLoading = "Wird geladen"
    val stateActionFailed = "Aktion fehlgeschlagen"

    // ── Detail sheet action row ──
    /** Label of the favorite action. */
    val actionFavorite = "Favorit"

    // ── Further actions ──
    val actionArchive = "Archivieren"
    val actionCopyLink = "Link kopieren"
    /**
     * This is the same verb as actionShare without the trailing ellipsis. Each is a separate
     * literal, so editing one leaves the other unchanged.
     */
    val actionShareShort = "Teilen"
    val actionOpenInBrowser = "Im Browser öffnen"
    val actionOpenOriginal = "Original öffnen"
    /** Counterpart to [actionFavorite]. */
    val actionFavoriteRemove = "Favorit entfernen"

    /** Selection caption ("N ausgewählt"). */
    fun selectCount(count: Int): String = "$count ausgewählt"
}
