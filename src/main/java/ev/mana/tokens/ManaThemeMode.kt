/*
 * label is the on-screen text, and MainActivity resolves SYSTEM through the device setting.
 */
package ev.mana.tokens

/** Light, dark, or as the system says; the names are what the stores keep. */
enum class ManaThemeMode(val label: String) {
    SYSTEM("System"),
    LIGHT("Hell"),
    DARK("Dunkel"),
}
