/*
 * Draws and prints every screen of the onboarding flow for a phone-sized screen. The flow runs
 * through launch, onboarding and an activity restart. At each stop, show waits for a known text,
 * collects all text semantics and renders the activity's decor view to a numbered PNG.
 */
package ev.mana.seepuls.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start (not part of the tests): SeepulsApp and MainActivity on a phone-sized screen
 * against the replacement server. A first start shows the onboarding; finishing it shows the Events
 * tab, and a restart of the activity goes straight there. Each screen's texts are printed and drawn
 * to app/target/start/N.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp : AppTest() {
    /**
     * Numbers the screenshots; it is incremented before use, so the first file is 1.png.
     */
    private var shot = 0

    @Test
    fun start() {
        launch(firstStart = true).use { scenario ->
            show(scenario, "Der See, an einem Ort")
            click("Weiter")
            click("Los geht's")
            show(scenario, "Heute")
            // Recreating the activity checks that the finished onboarding is not shown again.
            scenario.recreate()
            show(scenario, "Heute")
        }
    }

    private fun show(scenario: androidx.test.core.app.ActivityScenario<MainActivity>, waitText: String) {
        waitFor(waitText)
        compose.waitForIdle()
        // Merged and unmerged nodes are both searched, so texts nested inside merged components
        // are included too.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        // The path is relative to the working directory, and any missing folders are created
        // first.
        val png = File("target/start/${++shot}.png").apply { parentFile.mkdirs() }
        // The drawing runs inside onActivity so that the view is accessed on the activity's thread
        // after layout.
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== Screen $shot ($png):\n" + texts.joinToString("\n"))
    }
}
