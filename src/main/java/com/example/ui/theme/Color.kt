/*
 * Declares the app's fixed colours: two named sets of dark greys and light text tones, and the
 * sixteen swatches the settings screen offers for a custom colour. Each swatch pairs the hex
 * string stored in UserSettings.customHex with a Color built from the same digits and a display
 * name. The settings screen matches swatches against customHex by that string, so the "#RRGGBB"
 * spelling here must stay as it is.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Metalik Tema renkleri ───────────────────────────────────
val MetallicDarkBg = Color(0xFF161A1E)
/**
 * Packed ARGB longs; the leading 0xFF keeps each color fully opaque, e.g. 0xFF22272E is red 0x22,
 * green 0x27, blue 0x2E.
 */
val MetallicSurfaceDark = Color(0xFF22272E)
val MetallicCardDark = Color(0xFF2A3038)
val MetallicBorderSilver = Color(0xFFC0C6CE)
val MetallicSilverLight = Color(0xFFE2E8F0)
/**
 * Same value as MetallicTextMuted and MathBlueAccent; editing one leaves the others unchanged.
 */
val MetallicSilverAccent = Color(0xFF94A3B8)
val MetallicTextWhite = Color(0xFFF8FAFC)
val MetallicTextMuted = Color(0xFF94A3B8)

// Matematik Tema Renkleri
val MathBluePrimary = Color(0xFF333A42)
/**
 * MathBackground, MathSurface and MathKeypadBlue repeat MetallicDarkBg, MetallicSurfaceDark and
 * MetallicCardDark as separate constants, so edits do not carry across.
 */
val MathBlueDark = Color(0xFF1E2228)
val MathBlueLight = Color(0xFF47525E)
val MathBlueAccent = Color(0xFF94A3B8)
/**
 * The settings test expects 0xFF161A1E, the value held here and in MetallicDarkBg, as the top bar
 * colour of the default theme.
 */
val MathBackground = Color(0xFF161A1E)
val MathSurface = Color(0xFF22272E)
val MathKeypadBlue = Color(0xFF2A3038)
/**
 * Same near-white value as MetallicTextWhite.
 */
val MathTextDark = Color(0xFFF8FAFC)
val MathTextSecondary = Color(0xFFCBD5E1)

// 16 Hazır Renk Paleti
val COLOR_SWATCHES_16 = listOf(
    ColorSwatchItem("#2196F3", "Mavi", Color(0xFF2196F3)),
    ColorSwatchItem("#3F51B5", "İndigo", Color(0xFF3F51B5)),
    ColorSwatchItem("#9C27B0", "Mor", Color(0xFF9C27B0)),
    ColorSwatchItem("#673AB7", "Derin Mor", Color(0xFF673AB7)),
    ColorSwatchItem("#E91E63", "Fuşya / Pembe", Color(0xFFE91E63)),
    ColorSwatchItem("#F44336", "Kırmızı", Color(0xFFF44336)),
    ColorSwatchItem("#FF5722", "Mercan", Color(0xFFFF5722)),
    ColorSwatchItem("#FF9800", "Turuncu", Color(0xFFFF9800)),
    ColorSwatchItem("#FFC107", "Kehribar Sarı", Color(0xFFFFC107)),
    ColorSwatchItem("#FDD835", "Açık Sarı", Color(0xFFFDD835)),
    ColorSwatchItem("#8BC34A", "Açık Yeşil", Color(0xFF8BC34A)),
    ColorSwatchItem("#4CAF50", "Yeşil", Color(0xFF4CAF50)),
    ColorSwatchItem("#009688", "Zümrüt", Color(0xFF009688)),
    ColorSwatchItem("#00BCD4", "Camgöbeği", Color(0xFF00BCD4)),
    ColorSwatchItem("#795548", "Bej / Kahve", Color(0xFF795548)),
    ColorSwatchItem("#374151", "Antrasit", Color(0xFF374151))
)
