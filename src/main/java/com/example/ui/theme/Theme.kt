/*
 * Turns a stored theme name, plus an optional hex color, into an AppThemeColors palette and wraps
 * UI content in a Material 3 theme. The settings-based MathWorkoutTheme calls getThemePalette,
 * which returns one of the fixed palettes, builds one from a hex string through
 * createCustomHexPalette, or falls back to the Metallic 3D palette. That palette is published
 * through LocalAppTheme, and its isMetallic3D flag picks the dark or light Material color scheme.
 * The Boolean overload sets only the Material scheme, so LocalAppTheme there keeps its default
 * Metallic 3D palette unless an outer provider supplies another. PRESET_THEMES pairs each
 * selectable id with a label, a description and two preview colors.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.example.data.model.UserSettings

// --- Theme Presets ---

val PRESET_THEMES = listOf(
    PresetThemeInfo("Metallic 3D", "Metallic 3D (Standard)", "Koyu antrasit & gümüş 3D tasarım", MetallicDarkBg, MetallicCardDark),
    PresetThemeInfo("Blue", "Blue (Mavi)", "Canlı mavi üst bant ve açık pastel mavi kart zemini", Color(0xFF1976D2), Color(0xFFD6E9FA)),
    PresetThemeInfo("Purple", "Purple (Mor)", "Derin mor üst bant ve pastel lila kart zemini", Color(0xFF512DA8), Color(0xFFE8DEF8)),
    PresetThemeInfo("Orange", "Orange (Turuncu)", "Canlı turuncu üst bant ve açık pastel şeftali kart zemini", Color(0xFFF57C00), Color(0xFFFFE0B2)),
    PresetThemeInfo("Bright", "Bright (Açık Sarı)", "Koyu antrasit üst bant ve sıcak pastel sarı kart zemini", Color(0xFF263238), Color(0xFFFEF3C7)),
    PresetThemeInfo("Classic", "Classic (Klasik Bej)", "Antrasit üst bant ve vintage sıcak bej kart zemini", Color(0xFF374151), Color(0xFFEDE0D4)),
    PresetThemeInfo("Red", "Red (Kırmızı / Pembe)", "Canlı fuşya üst bant ve pastel açık pembe kart zemini", Color(0xFFD81B60), Color(0xFFFCE4EC)),
    PresetThemeInfo("Green", "Green (Yeşil / Nane)", "Zümrüt üst bant ve açık pastel nane yeşili kart zemini", Color(0xFF00796B), Color(0xFFD1FAE5))
)

/**
 * Derives a whole palette from one color by linear blends of its RGB components. For "#FF0000" (1,
 * 0, 0), the card background is (1.0, 0.85, 0.85), the stroke is (1.0, 0.65, 0.65) and the card
 * text is (0.45, 0, 0).
 */
fun createCustomHexPalette(hex: String): AppThemeColors {
    // Trimming and prefixing a missing "#" let both "1976D2" and " #1976D2 " parse. An empty input
    // becomes "#", which fails to parse and takes the fallback below. The palette name still shows
    // this cleaned text, even when parsing failed.
    val cleanHex = hex.trim().let { if (it.startsWith("#")) it else "#$it" }
    // parseColor throws on text it cannot read, so any malformed input yields the fallback color
    // instead of crashing composition.
    val primaryColor = try {
        Color(android.graphics.Color.parseColor(cleanHex))
    } catch (e: Exception) {
        // This is the same literal as the default customHex of getThemePalette, so a bad hex looks
        // the same as no hex.
        Color(0xFFE91E63)
    }
    // Pastel background and stroke are blended toward white, card text toward black
    val bgColor = Color(
        red = 0.85f + (primaryColor.red * 0.15f),
        green = 0.85f + (primaryColor.green * 0.15f),
        blue = 0.85f + (primaryColor.blue * 0.15f),
        alpha = 1.0f
    )
    // The 0.65 base keeps more of the primary than the 0.85 background does. The stroke therefore
    // always sits between the pastel fill and the primary, which keeps card edges visible.
    val strokeColor = Color(
        red = 0.65f + (primaryColor.red * 0.35f),
        green = 0.65f + (primaryColor.green * 0.35f),
        blue = 0.65f + (primaryColor.blue * 0.35f),
        alpha = 1.0f
    )
    // Scaling every channel to 45% darkens the primary without shifting its hue. This gives card
    // text contrast against the near-white card background. All three blends force alpha to 1, so
    // a translucent input still gives opaque colors.
    val contentColor = Color(
        red = primaryColor.red * 0.45f,
        green = primaryColor.green * 0.45f,
        blue = primaryColor.blue * 0.45f,
        alpha = 1.0f
    )
    // The page background is a fixed near-white whatever the hex is, and success reuses the
    // primary. Because isMetallic3D is false, MathWorkoutTheme pairs this palette with the light
    // Material scheme.
    return AppThemeColors(
        id = "Custom",
        name = "Özel ($cleanHex)",
        primary = primaryColor,
        onPrimary = Color.White,
        background = Color(0xFFFAFBFD),
        cardBackground = bgColor,
        cardContent = contentColor,
        cardStroke = strokeColor,
        success = primaryColor,
        onSuccess = Color.White,
        isMetallic3D = false
    )
}

/**
 * Several stored names map to one palette, and each result carries a canonical id, so the returned
 * id matches its theme's own case. Matching is exact and case-sensitive. customHex is read only
 * for "Custom".
 */
fun getThemePalette(themeName: String, customHex: String = "#E91E63"): AppThemeColors {
    // Any name that no branch lists falls through to else, including "Metallic 3D", "Dunkel" and
    // an empty string, and so yields the Metallic 3D palette.
    return when (themeName) {
        "Blue", "Klassisch Blau", "theme-blue" -> AppThemeColors(
            id = "Blue",
            name = "Blue (Mavi)",
            primary = Color(0xFF1976D2),
            onPrimary = Color.White,
            background = Color(0xFFF0F7FF),
            cardBackground = Color(0xFFD6E9FA),
            cardContent = Color(0xFF0D47A1),
            cardStroke = Color(0xFF90CAF9),
            success = Color(0xFF1976D2),
            onSuccess = Color.White,
            isMetallic3D = false
        )
        "Purple" -> AppThemeColors(
            id = "Purple",
            name = "Purple (Mor)",
            primary = Color(0xFF512DA8),
            onPrimary = Color.White,
            background = Color(0xFFF7F2FA),
            cardBackground = Color(0xFFE8DEF8),
            cardContent = Color(0xFF311B92),
            cardStroke = Color(0xFFD0BCFF),
            success = Color(0xFF512DA8),
            onSuccess = Color.White,
            isMetallic3D = false
        )
        "Orange", "Sonnenuntergang Orange" -> AppThemeColors(
            id = "Orange",
            name = "Orange (Turuncu)",
            primary = Color(0xFFF57C00),
            onPrimary = Color.White,
            background = Color(0xFFFFF8F0),
            cardBackground = Color(0xFFFFE0B2),
            cardContent = Color(0xFFBF360C),
            cardStroke = Color(0xFFFFCC80),
            success = Color(0xFFF57C00),
            onSuccess = Color.White,
            isMetallic3D = false
        )
        "Bright" -> AppThemeColors(
            id = "Bright",
            name = "Bright (Açık Sarı)",
            primary = Color(0xFF263238),
            onPrimary = Color(0xFFFFF9C4),
            background = Color(0xFFFDFBF7),
            cardBackground = Color(0xFFFEF3C7),
            cardContent = Color(0xFF78350F),
            cardStroke = Color(0xFFFDE68A),
            success = Color(0xFFF59E0B),
            onSuccess = Color(0xFF1F2937),
            isMetallic3D = false
        )
        "Classic" -> AppThemeColors(
            id = "Classic",
            name = "Classic (Klasik Bej)",
            primary = Color(0xFF374151),
            onPrimary = Color.White,
            background = Color(0xFFFAF7F2),
            cardBackground = Color(0xFFEDE0D4),
            cardContent = Color(0xFF443627),
            cardStroke = Color(0xFFDDB892),
            success = Color(0xFF6B7280),
            onSuccess = Color.White,
            isMetallic3D = false
        )
        "Red" -> AppThemeColors(
            id = "Red",
            name = "Red (Kırmızı / Pembe)",
            primary = Color(0xFFD81B60),
            onPrimary = Color.White,
            background = Color(0xFFFFF0F5),
            cardBackground = Color(0xFFFCE4EC),
            cardContent = Color(0xFF880E4F),
            cardStroke = Color(0xFFF8BBD0),
            success = Color(0xFFD81B60),
            onSuccess = Color.White,
            isMetallic3D = false
        )
        "Green", "Ozean Grün", "theme-emerald" -> AppThemeColors(
            id = "Green",
            name = "Green (Yeşil / Nane)",
            primary = Color(0xFF00796B),
            onPrimary = Color.White,
            background = Color(0xFFF0FDF4),
            cardBackground = Color(0xFFD1FAE5),
            cardContent = Color(0xFF064E3B),
            cardStroke = Color(0xFFA7F3D0),
            success = Color(0xFF00796B),
            onSuccess = Color.White,
            isMetallic3D = false
        )
        "Custom" -> createCustomHexPalette(customHex)
        else -> AppThemeColors(
            id = "Metallic 3D",
            name = "Metallic 3D (Standard)",
            primary = MetallicDarkBg,
            onPrimary = MetallicSilverLight,
            background = MetallicDarkBg,
            cardBackground = MetallicCardDark,
            cardContent = MetallicTextWhite,
            cardStroke = MetallicBorderSilver,
            success = MetallicBorderSilver,
            onSuccess = Color(0xFF0F172A),
            isMetallic3D = true
        )
    }
}

// CompositionLocal to hold the selected App Theme palette
val LocalAppTheme = staticCompositionLocalOf { getThemePalette("Metallic 3D") }

/**
 * Roles not set here, such as tertiary and error, keep the lightColorScheme defaults.
 */
private val MathLightColorScheme = lightColorScheme(
    primary = MathBluePrimary,
    onPrimary = Color.White,
    primaryContainer = MathBlueDark,
    onPrimaryContainer = Color.White,
    secondary = MathBlueLight,
    onSecondary = Color.White,
    background = MathBackground,
    onBackground = MathTextDark,
    surface = MathSurface,
    onSurface = MathTextDark,
    surfaceVariant = Color(0xFFE2E8F0),
    onSurfaceVariant = MathTextSecondary,
)

/**
 * onSecondary and the surface-variant roles are not overridden, so they keep the darkColorScheme
 * defaults.
 */
private val MathDarkColorScheme = darkColorScheme(
    primary = MathBlueLight,
    onPrimary = Color.Black,
    primaryContainer = MathBlueDark,
    onPrimaryContainer = Color.White,
    secondary = MathBluePrimary,
    background = Color(0xFF0F172A),
    onBackground = Color.White,
    surface = Color(0xFF1E293B),
    onSurface = Color.White,
)

/**
 * Entry point for screens driven by saved settings. It keeps the custom palette and the Material
 * scheme consistent with each other.
 */
@Composable
fun MathWorkoutTheme(
    settings: UserSettings,
    content: @Composable () -> Unit
) {
    // The palette is rebuilt on every recomposition without remember. This is only a string match
    // or a few float multiplications.
    val palette = getThemePalette(settings.theme, settings.customHex)
    // Dark holds whenever the palette is metallic, which covers every unrecognised name. Named
    // light presets and "Custom" always get the light scheme.
    val isDark = palette.isMetallic3D || settings.theme == "Dunkel"
    val colorScheme = if (isDark) MathDarkColorScheme else MathLightColorScheme

    // Provide the palette and material 3 theme down the composition tree
    CompositionLocalProvider(LocalAppTheme provides palette) {
        // MaterialTheme is nested inside the provider, so content can read both
        // LocalAppTheme.current and MaterialTheme.colorScheme.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}

/**
 * This overload provides no palette. Content that reads LocalAppTheme gets the static default
 * Metallic 3D palette, even with the light scheme that darkTheme = false selects.
 */
@Composable
fun MathWorkoutTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // The caller's flag alone picks the scheme here. No palette flag or theme name is consulted.
    val colorScheme = if (darkTheme) MathDarkColorScheme else MathLightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
