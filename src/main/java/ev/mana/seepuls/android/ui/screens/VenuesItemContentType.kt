/*
 * Maps a list index to the contentType of the item stored there.
 */
package ev.mana.seepuls.android.ui.screens

internal class VenuesItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
