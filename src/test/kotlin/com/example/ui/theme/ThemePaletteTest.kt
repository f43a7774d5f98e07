/*
 * Checks how theme palettes are looked up by name and built from custom hex strings.
 * getThemePalette resolves aliases and preset ids to equal palettes and falls back to the Metallic
 * 3D palette for any unknown name. createCustomHexPalette normalizes the hex text, falls back to a
 * fixed primary colour when parsing fails, and derives card and background colours from the parsed
 * colour. The tests share no state.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** createCustomHexPalette parses with android.graphics.Color, hence Robolectric. */
@RunWith(RobolectricTestRunner::class)
class ThemePaletteTest {
    @Test
    fun aliasesShareTheirPresetAndUnknownNamesFallBackToMetallic() {
        // Each alias must give a palette equal to the one for its preset id, and the alias is the
        // assertion message so a failure names it.
        mapOf(
            "Klassisch Blau" to "Blue", "theme-blue" to "Blue",
            "Sonnenuntergang Orange" to "Orange",
            "Ozean Grün" to "Green", "theme-emerald" to "Green"
        ).forEach { (alias, id) -> assertEquals(alias, getThemePalette(id), getThemePalette(alias)) }

        // Lookup is case-sensitive: lowercase "blue" counts as unknown, just as the empty and
        // unlisted names do.
        listOf("", "Dunkel", "blue").forEach { name ->
            val palette = getThemePalette(name)
            assertEquals("Metallic 3D", palette.id)
            assertTrue(palette.isMetallic3D)
        }
        // Shows that a named preset does not get the metallic flag.
        assertFalse(getThemePalette("Blue").isMetallic3D)
    }

    @Test
    fun customHexIsReadOnlyForTheCustomTheme() {
        // The hex argument sets the primary colour only for the Custom id, so Red with a hex stays
        // equal to plain Red.
        assertEquals(Color(0xFF4CAF50), getThemePalette("Custom", "#4CAF50").primary)
        assertEquals(getThemePalette("Red"), getThemePalette("Red", "#4CAF50"))
    }

    @Test
    fun customPaletteAddsMissingHashAndFallsBackToPinkOnBadHex() {
        // Surrounding spaces are trimmed and the hash is added before parsing, so this equals the
        // "#1976D2" palette, its name shows the normalized hex, and success takes the same colour.
        val withoutHash = createCustomHexPalette(" 1976D2 ")
        assertEquals(createCustomHexPalette("#1976D2"), withoutHash)
        assertEquals("Özel (#1976D2)", withoutHash.name)
        assertEquals(Color(0xFF1976D2), withoutHash.success)

        // Non-hex text, an empty string and five digits all fail to parse, yet each palette keeps
        // the Custom id and the fallback primary; the name still shows the raw input after the
        // added hash.
        listOf("xyz", "", "#12345").forEach { bad ->
            val palette = createCustomHexPalette(bad)
            assertEquals(bad, Color(0xFFE91E63), palette.primary)
            assertEquals("Custom", palette.id)
        }
        assertEquals("Özel (#xyz)", createCustomHexPalette("xyz").name)
    }

    @Test
    fun customPaletteDerivesLightCardAndDarkTextFromTheColour() {
        val palette = createCustomHexPalette("#000000")
        // Worked case for pure black: the card is 0.85 grey, the stroke 0.65 grey, the content
        // black, and the background is a fixed colour.
        assertEquals(Color(0.85f, 0.85f, 0.85f), palette.cardBackground)
        assertEquals(Color(0.65f, 0.65f, 0.65f), palette.cardStroke)
        assertEquals(Color.Black, palette.cardContent)
        assertEquals(Color(0xFFFAFBFD), palette.background)
        // Any alpha in the hex is dropped from the derived colours
        assertEquals(1f, createCustomHexPalette("#80FFFFFF").cardBackground.alpha)
    }
}
