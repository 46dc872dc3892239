/*
 * Serializable record of a saved venue favorite; if the kind, city, category or countryCode keys
 * are missing, decoding uses their defaults.
 */
package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

@Serializable
data class VenueFavoriteWire(
    val kind: String = "venue",
    val slug: String,
    val savedAt: String,
    val name: String,
    val city: String? = null,
    val category: String? = null,
    val countryCode: String = "",
)
