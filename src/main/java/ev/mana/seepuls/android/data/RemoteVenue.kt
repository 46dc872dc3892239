/*
 * Serializable venue record: slug and name are required, and all other fields fall back to
 * defaults.
 */
package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

@Serializable data class RemoteVenue(
    val slug: String,
    val savedAt: String? = null,
    val name: String,
    val city: String? = null,
    val category: String? = null,
    val countryCode: String = "",
)
