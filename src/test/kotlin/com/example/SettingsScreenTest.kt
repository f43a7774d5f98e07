/*
 * Drives the settings screen inside the running app and checks its effects. It reads the top bar
 * colour by pixel after each theme, swatch and hex choice, and checks that the colour stays after
 * going back. It also checks that switching off timer and sound hides the quiz timer and plays no
 * tone.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetDatabase()

    /** The colour drawn at the top right corner, inside the top bar. */
    private fun topBarColor(): Long {
        rule.waitForIdle()
        val bitmap = drawWindow(rule.activity)
        // The pixel is three in from the top right corner, inside the top bar. getPixel returns a
        // signed Int, so it is widened and masked to compare against ARGB literals such as
        // 0xFF161A1E.
        return bitmap.getPixel(bitmap.width - 3, 3).toLong() and 0xFFFFFFFFL
    }

    @Test
    fun chosenThemeRecoloursTheScreens() {
        rule.onNodeWithTag("settings_button").performClick()
        assertEquals(0xFF161A1E, topBarColor())

        rule.onNodeWithTag("theme_Blue").performScrollTo().performClick()
        assertEquals(0xFF1976D2, topBarColor())
        rule.onNodeWithTag("swatch_#4CAF50").performScrollTo().performClick()
        assertEquals(0xFF4CAF50, topBarColor())
        // For text that is not a colour, e.g. "xyz", the test expects the same colour as the
        // default customHex.
        rule.onNodeWithTag("hex_field").performScrollTo().performTextReplacement("xyz")
        assertEquals(0xFFE91E63, topBarColor())
        // A hex code without the leading # is expected to work as well.
        rule.onNodeWithTag("hex_field").performTextReplacement("1976D2")
        assertEquals(0xFF1976D2, topBarColor())

        rule.onNodeWithTag("back_button").performClick()
        rule.onNodeWithTag("category_btn_addition").assertExists()
        // The chosen colour is expected to stay after leaving settings, so the home screen's top
        // bar shows it too.
        assertEquals(0xFF1976D2, topBarColor())
    }

    @Test
    fun timerAndSoundSwitchedOffReachTheQuiz() {
        rule.onNodeWithTag("settings_button").performClick()
        rule.onNodeWithTag("switch_timer").performScrollTo().performClick()
        rule.onNodeWithTag("switch_sound").performScrollTo().performClick()
        rule.onNodeWithTag("back_button").performClick()
        rule.onNodeWithTag("category_btn_addition").performClick()
        rule.onNodeWithTag("start_workout_btn").performClick()

        rule.onNodeWithTag("quiz_progress").assertExists()
        rule.onNodeWithTag("quiz_timer").assertDoesNotExist()
        // Six key presses with sound off. Robolectric's ToneGenerator shadow records every played
        // tone, so its list must stay empty.
        repeat(3) { rule.onNodeWithTag("key_-").performClick(); rule.onNodeWithTag("key_1").performClick() }
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
    }
}
