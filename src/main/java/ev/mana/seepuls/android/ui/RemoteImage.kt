/*
 * Downloads and decodes the image off the main thread each time it enters composition, with no
 * cache, and draws it cropped once it is decoded.
 */
package ev.mana.seepuls.android.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/** The image at [url]; nothing is shown while it loads or when it can't be loaded. */
@Composable
fun RemoteImage(url: String, modifier: Modifier = Modifier) {
    // The state holder isn't keyed on the URL, so after a URL change the old image stays until the
    // new load ends.
    val image by produceState<ImageBitmap?>(null, url) {
        value = withContext(Dispatchers.IO) {
            // Network errors and data that cannot be decoded both yield null, which draws nothing.
            runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap() }.getOrNull()
        }
    }
    image?.let { Image(it, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop) }
}
