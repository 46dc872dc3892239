/*
 * Walks through the onboarding once and then checks that a second launch opens the events tab
 * directly, because the seen flag was stored.
 */
package ev.mana.seepuls.android

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstStartShowsOnboardingOnceThenTheEventsTab() {
        launch(firstStart = true).use {
            waitFor("Der See, an einem Ort")
            click("Weiter")
            waitFor("Was du hier machst")
            click("Los geht's")
            waitFor("Was läuft")
            assertTrue(runBlocking { app.container.onboarding.seen.first() })
        }
        // The same launch flag is passed again, so only the stored seen flag can explain why the
        // onboarding is skipped.
        launch(firstStart = true).use {
            waitFor("Was läuft")
            assertTrue(gone("Der See, an einem Ort"))
        }
    }
}
