/*
 * Holds one venue's details as an immutable record for kotlinx.serialization, where fields with
 * defaults may be missing from input.
 */
package ev.mana.seepuls.android.data

import kotlinx.serialization.Serializable

@Serializable
data class Venue(
    val id: String,
    val slug: String,
    val name: String,
    val city: String? = null,
    val address: String? = null,
    val countryCode: String = "",
    val regionSlug: String? = null,
    val category: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val description: String? = null,
    val websiteUrl: String? = null,
    val logoUrl: String? = null,
    val heroUrl: String? = null,
    val openingHours: String? = null,
) {
    /**
     * Uses heroUrl, else logoUrl, and is null only when both are; having no backing field, it is
     * not serialized.
     */
    val imageUrl: String? get() = heroUrl ?: logoUrl
}
