package ev.mana.seepuls.android.mana

/**
 * One credits entry.
 */
data class ManaCredit(
    val category: String,
    val name: String,
    val description: String? = null,
    /** License name, or null. */
    val license: String? = null,
    val url: String? = null,
    val why: String? = null,
)
