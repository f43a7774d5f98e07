/*
 * Launches MainActivity under Robolectric with native graphics and checks the home screen. It
 * looks for the title, the settings button, and one button per category in CATEGORIES order, then
 * checks the intents started by the rate and share actions. Each test gets a fresh activity from
 * the compose rule, and the database singleton is cleared afterwards so stored results do not
 * carry into the next test.
 */
package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.ui.screens.CATEGORIES
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app as its launcher does and saves what the first screen shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetDatabase()

    // Tall enough for the whole home screen to show in the screenshot
    @Config(qualifiers = "w360dp-h1000dp")
    @Test
    fun startsOnHomeScreenWithAllCategories() {
        rule.onNodeWithText("Zahlenwerk-Mathe 26").assertIsDisplayed()
        rule.onNodeWithTag("settings_button").assertIsDisplayed()
        // Collects the top edge of each category button in CATEGORIES order. The list equalling
        // its sorted form means the buttons are stacked in that order, e.g. tops 100, 180, 260.
        val tops = CATEGORIES.map { cat ->
            rule.onNodeWithTag("category_btn_${cat.key}").assertIsDisplayed()
            rule.onNodeWithText(cat.title).assertIsDisplayed()
            rule.onNodeWithTag("category_btn_${cat.key}").fetchSemanticsNode().boundsInRoot.top
        }
        // Eleven categories are expected, so adding or removing one in CATEGORIES means changing
        // this number.
        assertEquals(11, tops.size)
        assertEquals(tops, tops.sorted())
        rule.onNodeWithContentDescription("Rate").assertIsDisplayed()
        rule.onNodeWithContentDescription("Share").assertIsDisplayed()

        // The file lands under target/screenshots, and a non-empty file shows the window was
        // drawn.
        val png = saveScreenshot(rule.activity, "home.png")
        assertTrue(png.length() > 0)
    }

    @Test
    fun rateOpensStorePageOfThisApp() {
        rule.onNodeWithContentDescription("Rate").performClick()
        // Robolectric records started activities instead of launching them, so nextStartedActivity
        // returns the intent the click produced.
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("market://details?id=com.example"), started.data)
    }

    @Test
    fun shareOpensChooserWithPlainText() {
        rule.onNodeWithContentDescription("Share").performClick()
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser carries the actual send intent in EXTRA_INTENT. This form of
        // getParcelableExtra is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        val inner = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, inner.action)
        assertEquals("text/plain", inner.type)
        assertEquals("Zahlenwerk-Mathe 26 - Trainiere dein Gehirn mit Kopfrechnen!", inner.getStringExtra(Intent.EXTRA_TEXT))
    }
}
